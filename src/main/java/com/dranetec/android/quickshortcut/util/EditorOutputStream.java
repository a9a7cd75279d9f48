/*
 * Wraps an editor's file stream so that no write, flush or close throws an IOException. Any
 * failure sets the editor's hasErrors flag instead, which DiskEditor.commit checks to abort the
 * edit and remove the key.
 */
package com.dranetec.android.quickshortcut.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class EditorOutputStream extends FilterOutputStream {
    final DiskEditor editor;

    EditorOutputStream(DiskEditor editor, OutputStream out) {
        super(out);
        this.editor = editor;
    }

    /**
     * Closes the underlying stream; a failure marks the edit as having errors.
     */
    @Override
    public void close() {
        try {
            out.close();
        } catch (IOException e) {
            editor.hasErrors = true;
        }
    }

    @Override
    public void flush() {
        try {
            out.flush();
        } catch (IOException e) {
            editor.hasErrors = true;
        }
    }

    @Override
    public void write(int oneByte) {
        try {
            out.write(oneByte);
        } catch (IOException e) {
            editor.hasErrors = true;
        }
    }

    /**
     * Overridden so array writes reach the wrapped stream in one call, since FilterOutputStream's
     * default writes byte by byte.
     */
    @Override
    public void write(byte[] buffer, int offset, int length) {
        try {
            out.write(buffer, offset, length);
        } catch (IOException e) {
            editor.hasErrors = true;
        }
    }
}
