/*
 * Edits one app shortcut. bindItem fills the layout from an ActivityItem, taken either from the
 * "shortcutItem" argument or from showItem, and hands each button to a listener class that calls
 * back into this fragment. Dialogs built with AlertDialogBuilder answer through createView,
 * createAdapter, onItemClick and the button callbacks, which tell them apart by request code: 1
 * for the icon type list, 2 for the name input and 3 for the discard confirmation. A new icon
 * comes back through onActivityResult, is scaled to the icon size and stored on the item, and
 * iconChanged is set. Favorite state lives in the favorites table, and isFavorite mirrors it
 * between bindItem and toggleFavorite.
 */
package com.dranetec.android.quickshortcut.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.dialog.AdapterProvider;
import com.dialog.AlertDialogBuilder;
import com.dialog.ArgsAlertDialog;
import com.dialog.ButtonClickCallback;
import com.dialog.SimpleAlertDialog;
import com.dialog.ViewProvider;
import com.dranetec.android.quickshortcut.R;
import com.dranetec.android.quickshortcut.entity.ActivityItem;
import com.dranetec.android.quickshortcut.logic.HistoryStore;
import com.dranetec.android.quickshortcut.util.AppLog;
import com.dranetec.android.quickshortcut.util.BitmapUtils;
import com.dranetec.android.quickshortcut.util.DatabaseHelper;
import com.dranetec.android.quickshortcut.util.LocaleUtils;
import com.dranetec.android.quickshortcut.util.ShortcutHelper;
import com.dranetec.android.quickshortcut.util.TraceLog;

import java.io.IOException;

/**
 * The Class EditShortcutFragment.
 */
public class EditShortcutFragment extends SherlockFragment implements
        ButtonClickCallback, AdapterProvider, ViewProvider {

    /** The Constant TAG. */
    static final String TAG = EditShortcutFragment.class.getSimpleName();

    /** The item. */
    ActivityItem item;

    /**
     * Mirrors whether the favorites table holds a row for the bound item's package and class.
     * bindItem sets it and toggleFavorite flips it; toggleFavorite also reads it to choose between
     * DELETE and INSERT.
     */
    boolean isFavorite;

    /**
     * Set once a new icon has been applied in onActivityResult, after which confirmDiscardChanges
     * treats the edit as changed without comparing names; the shown code never resets it.
     */
    private boolean iconChanged;

    /*
     * (non-Javadoc)
     * @see
     * android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {
        final ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_edit_shortcut, null);

        // Binding happens here only when the arguments carry a "shortcutItem" parcelable;
        // otherwise the layout stays in its inflated state until showItem binds an item.
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("shortcutItem")) {
                bindItem((ActivityItem) args.getParcelable("shortcutItem"), root);
            }
        }
        return root;
    }

    /**
     * Shows an item.
     * 
     * @param item
     *            the item
     */
    public void showItem(final ActivityItem item) {
        // getView is null before onCreateView has returned and after the view is gone; in that
        // case the call is ignored instead of binding into no view.
        if (getView() != null) {
            bindItem(item, getView());
        }
    }

    /**
     * Bind item.
     * 
     * @param item
     *            the item
     * @param root
     *            the root
     */
    private void bindItem(final ActivityItem item, final View root) {
        // A detached fragment has no activity for the icon load or the database query, so nothing
        // is bound and the field item keeps its previous value.
        if (getActivity() == null) {
            return;
        }
        this.item = item;
        // A null item, or one with an empty package name, leaves the empty placeholder as it was
        // and binds nothing, but field item is still replaced.
        if (this.item != null && !TextUtils.isEmpty(this.item.getPackageName())) {
            root.findViewById(R.id.empty).setVisibility(View.GONE);
            root.findViewById(R.id.buttons).setVisibility(View.VISIBLE);
            root.findViewById(R.id.content).setVisibility(View.VISIBLE);
            // Read from the database on every bind, so the favorite button starts from the stored
            // state for this package and class.
            isFavorite = hasFavorite(this.item);
            // When hosted by CreateActivity the fragment runs in create mode: the OK listener is
            // told so, and the Cancel button is hidden further down.
            final boolean isCreate = getActivity() instanceof CreateActivity;
            // shortcut name
            ((TextView) root.findViewById(R.id.shortcut_name)).setText(item.getLabel());
            root.findViewById(R.id.button_shortcut_name).setOnClickListener(
                    new ShortcutNameClickListener(EditShortcutFragment.this));
            // favorite
            ((ImageButton) root.findViewById(R.id.favorite))
                    .setImageResource(isFavorite ? R.drawable.ic_action_favorite_off
                            : R.drawable.ic_action_favorite_on);
            ((ImageButton) root.findViewById(R.id.favorite))
                    .setOnClickListener(new FavoriteClickListener(EditShortcutFragment.this));
            ((ImageButton) root.findViewById(R.id.favorite))
                    .setOnLongClickListener(new FavoriteLongClickListener(
                            EditShortcutFragment.this));
            // icon
            Drawable drawable = null;
            // With dynamic icons on, the icon is loaded again from the target package's own
            // resources through a package context, and the item's stored bitmap is replaced with
            // it. Otherwise the bitmap already held by the item is wrapped as it is.
            if (LocaleUtils.isDynamicIconsEnabled()) {
                try {
                    Context targetContext = getActivity().createPackageContext(
                            this.item.getPackageName(), 0);
                    drawable = (BitmapUtils.loadIcon(getActivity(), targetContext,
                            this.item.getIconResource()));
                    // A BitmapDrawable's bitmap is reused directly. Any other drawable is drawn
                    // into a new bitmap of its intrinsic size; for example, one reporting 96 by 96
                    // becomes a 96x96 ARGB_4444 bitmap.
                    if (drawable instanceof BitmapDrawable) {
                        this.item.setIcon(((BitmapDrawable) drawable).getBitmap());
                    } else {
                        // Draw the drawable onto a canvas to create a bitmap
                        int width = drawable.getIntrinsicWidth();
                        int height = drawable.getIntrinsicHeight();
                        Bitmap bigBitmap = Bitmap.createBitmap(width, height,
                                Bitmap.Config.ARGB_4444);
                        Canvas canvas = new Canvas(bigBitmap);
                        drawable.setBounds(0, 0, width, height);
                        drawable.draw(canvas);
                        this.item.setIcon(bigBitmap);
                    }
                } catch (Exception e) {
                    // Any exception during the load is only logged, and binding goes on with
                    // drawable as it stood when the exception was thrown.
                    AppLog.error(TAG, "Exception", e);
                }
            } else {
                drawable = new BitmapDrawable(getResources(), this.item.getIcon());
            }
            // Arabic layouts place the icon on the right of the button and all other locales on
            // the left.
            if (LocaleUtils.isArabic(getActivity())) {
                ((Button) root.findViewById(R.id.shortcut_icon))
                        .setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            } else {
                ((Button) root.findViewById(R.id.shortcut_icon))
                        .setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
            root.findViewById(R.id.shortcut_icon).setOnClickListener(
                    new IconClickListener(EditShortcutFragment.this));
            // try
            root.findViewById(R.id.button_try).setOnClickListener(
                    new TryClickListener(EditShortcutFragment.this));
            // Below API level 9 the app info button and its area are hidden; from 9 up they are
            // shown and the button is wired.
            if (Build.VERSION.SDK_INT < 9) {
                root.findViewById(R.id.area_other).setVisibility(View.GONE);
                root.findViewById(R.id.button_app_info).setVisibility(View.GONE);

            } else {
                root.findViewById(R.id.area_other).setVisibility(View.VISIBLE);
                root.findViewById(R.id.button_app_info).setVisibility(View.VISIBLE);
                root.findViewById(R.id.button_app_info).setOnClickListener(
                        new AppInfoClickListener(EditShortcutFragment.this));
            }
            root.findViewById(R.id.button_share_app_info).setOnClickListener(
                    new ShareAppClickListener(EditShortcutFragment.this, item));
            root.findViewById(R.id.button_view_on_play_store).setOnClickListener(
                    new ViewOnPlayStoreClickListener(EditShortcutFragment.this, item));

            // OK / Cancel
            ((Button) root.findViewById(R.id.button_ok)).setOnClickListener(
                    new CreateClickListener(EditShortcutFragment.this, isCreate));
            View cancelButton = root.findViewById(R.id.button_cancel);
            // Create mode has no Cancel button. In edit mode the button is shown and gets its
            // listener.
            if (isCreate) {
                cancelButton.setVisibility(View.GONE);
            } else {
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setOnClickListener(new CancelClickListener(
                        EditShortcutFragment.this));
            }

        }
    }

    /**
     * Checks for favorite.
     * 
     * @param item
     *            the item
     * @return true, if successful
     */
    @SuppressWarnings("resource")
    private boolean hasFavorite(final ActivityItem item) {
        // Returns false without opening the database for a null item, a detached fragment, or an
        // empty package or class name.
        boolean result = false;
        if (item == null) {
            return result;
        }
        if (getActivity() == null) {
            return result;
        }
        if (TextUtils.isEmpty(item.getPackageName()) || TextUtils.isEmpty(item.getClassName())) {
            return result;
        }
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = new DatabaseHelper(getActivity()).getReadableDatabase();
            // COUNT(*) yields exactly one row, so any count above zero, including duplicate rows,
            // marks the item as a favorite.
            cursor = db.rawQuery(
                    "SELECT COUNT(*) FROM favorites WHERE package_name = ? AND class_name = ?;",
                    new String[] {
                            item.getPackageName(), item.getClassName()
                    });
            if (cursor.moveToFirst()) {
                return cursor.getInt(0) > 0;
            }
        } finally {
            // Runs even after the return inside try, so the cursor and the database are closed on
            // every path.
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        // Reached only when moveToFirst finds no row.
        return result;
    }

    /**
     * Supplies the content view for a dialog. Of the dialogs built here, only the name dialog
     * (request code 2) calls setUseView, and which is not checked.
     */
    @Override
    public View createView(final ArgsAlertDialog sender, final int which) {
        // The name dialog starts with the name currently shown, which may already differ from the
        // item's label.
        final View contentView = LayoutInflater.from(getActivity()).inflate(
                R.layout.dialog_shortcut_name, null);
        ((EditText) contentView.findViewById(R.id.name))
                .setText(((TextView) getView().findViewById(R.id.shortcut_name)).getText());
        return contentView;
    }

    /**
     * Show a input dialog.
     */
    final void showNameDialog() {
        SimpleAlertDialog dialog;

        // Request code 2 routes the OK press to the name branch of onPositiveClick.
        dialog = (SimpleAlertDialog) new AlertDialogBuilder()
                .setTitle(getString(R.string.dialog_subtitle_shortcut_name)).setTarget(this)
                .setRequestCode(2).setUseView(true)
                .setPositiveButton(getString(android.R.string.ok))
                .setNegativeButton(getString(android.R.string.cancel)).build();
        // The "dialog" tag is the one onCreate looks up to re-attach a surviving dialog to this
        // fragment.
        dialog.show(getActivity().getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onPositiveClick(final ArgsAlertDialog sender, final int which, final View root) {
        // which carries the request code set on the builder: 2 for the name dialog and 3 for the
        // discard confirmation. Any other code is ignored.
        if (which == 2) {
            // shortcut name edited
            TraceLog.log("Shortcut name edited: " + selectedPackageName());
            String name = ((EditText) root.findViewById(R.id.name)).getText().toString();
            // An empty entry keeps the current name instead of blanking it. Only the displayed
            // text changes, not the item's label, and confirmDiscardChanges compares the two.
            if (!TextUtils.isEmpty(name)) {
                ((TextView) getView().findViewById(R.id.shortcut_name)).setText(name);
            }
        } else if (which == 3) {
            // discard changes
            TraceLog.log("Discard changes");
            // Confirming the discard finishes the host activity without building a result.
            closeEditor();
        }
    }

    /**
     * Cancel does nothing for every dialog, so a cancelled name edit leaves the displayed name as
     * it was.
     */
    @Override
    public void onNegativeClick(final ArgsAlertDialog sender, final int which, final View root) {

    }

    @Override
    public ListAdapter createAdapter(final ArgsAlertDialog sender, final int which) {
        // Only the icon type dialog (request code 1) gets a list. Index 0 is the image option and
        // index 1 the icon pack option, matching onItemClick; every other code gets null.
        if (which == 1) {
            final LabeledIconItem[] items = new LabeledIconItem[2];
            items[0] = new LabeledIconItem(this, getString(R.string.label_select_from_image),
                    R.drawable.ic_action_picture);
            items[1] = new LabeledIconItem(this, getString(R.string.label_select_from_icon_pack),
                    R.drawable.ic_action_tiles_small);
            return new IconArrayAdapter(this, getActivity(), R.layout.select_dialog_item,
                    android.R.id.text1, items, items);
        }
        return null;
    }

    @Override
    public void onItemClick(final ArgsAlertDialog sender, final int which, final int index) {
        // Index 0 launches the image picker and any other index the theme picker. Both return
        // through onActivityResult.
        if (which == 1) {
            TraceLog.log("Select image: " + index);
            if (index == 0) {
                pickImage();
            } else {
                selectTheme();
            }
        }
    }

    /**
     * Show icon type dialog.
     */
    final void showIconTypeDialog() {
        // Request code 1 ties this dialog to the list built in createAdapter and to the choice
        // handled in onItemClick.
        final SimpleAlertDialog dialog = (SimpleAlertDialog) new AlertDialogBuilder()
                .setTitle(getString(R.string.dialog_title_choose_icon_type)).setRequestCode(1)
                .setTarget(this).setUseAdapter(true)
                .setNegativeButton(getString(android.R.string.cancel)).build();
        dialog.show(getActivity().getSupportFragmentManager(), "dialog");
    }

    /**
     * Records the item in the shortcut history.
     * 
     * @param item
     *            the item
     */
    final void addToHistory(final ActivityItem item) {
        // trimOverflow runs after add, so it acts on the history including the new entry.
        HistoryStore history = new HistoryStore(getActivity());
        history.add(item);
        history.trimOverflow();
    }

    /** The Constant REQ_PICK_IMAGE. */
    final static int REQ_PICK_IMAGE = 0x100;

    /** The Constant REQ_CROP_IMAGE. */
    final static int REQ_CROP_IMAGE = 0x200;

    /** The Constant REQ_SELECT_THEME. */
    final static int REQ_SELECT_THEME = 0x102;

    /**
     * Pick image.
     */
    private void pickImage() {
        // ACTION_PICK with an image MIME type lets an installed app return an image Uri. If no app
        // handles it, a toast is shown instead.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        try {
            startActivityForResult(intent, REQ_PICK_IMAGE);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), R.string.msg_error_pick_image_app_not_found,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Select theme.
     */
    private void selectTheme() {
        // For this request code, onActivityResult reads the result's "icon" extra as the new
        // bitmap.
        Intent intent = new Intent(getActivity(), SelectThemeActivity.class);
        startActivityForResult(intent, REQ_SELECT_THEME);
    }

    /*
     * (non-Javadoc)
     * @see
     * android.support.v4.app.Fragment#onActivityResult(int, int,
     * android.content.Intent)
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK, and results that arrive after the fragment is detached,
        // are ignored. Unknown request codes return before any bitmap handling.
        if (resultCode == Activity.RESULT_OK && getActivity() != null) {
            Bitmap bitmap = null;
            switch (requestCode) {
                // A picked image is not applied directly. Its Uri goes to a crop activity that is
                // asked for a square JPEG of icon size returned inline, and that result comes back
                // as REQ_CROP_IMAGE.
                case REQ_PICK_IMAGE:
                    if (data != null) {
                        final Uri resultUri = data.getData();
                        if (resultUri != null) {
                            Intent intent = new Intent();
                            intent.setAction("com.android.camera.action.CROP");
                            intent.setData(resultUri);
                            intent.putExtra("crop", true);
                            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                            intent.putExtra("aspectX", 1);
                            intent.putExtra("aspectY", 1);
                            // The icon size is used for both outputX and outputY, so the requested
                            // crop is square.
                            int size = BitmapUtils.getIconSize(getActivity()
                                    .getApplicationContext());
                            intent.putExtra("outputX", size);
                            intent.putExtra("outputY", size);
                            intent.putExtra("scale", true);
                            intent.putExtra("noFaceDetection", true);
                            intent.putExtra("return-data", true);
                            try {
                                startActivityForResult(intent, REQ_CROP_IMAGE);
                            } catch (ActivityNotFoundException ex) {
                                // With no crop activity available, the full image is read from the
                                // content resolver and used uncropped; the scaling below still
                                // shrinks it. A read failure is logged and leaves bitmap null.
                                try {
                                    bitmap = MediaStore.Images.Media.getBitmap(
                                            getActivity().getContentResolver(), resultUri);
                                } catch (IOException e) {
                                    Log.e("com.dranetec.android.quickshortcut",
                                            "Failed to get bitmap!", e);
                                }
                            }
                        }
                    }
                    // When the crop activity starts, bitmap is still null here, so nothing changes
                    // until the crop result arrives.
                    break;
                case REQ_CROP_IMAGE:
                    if (data != null) {
                        final Bundle extras = data.getExtras();
                        if (extras != null) {
                            // The cropped bitmap comes back in the "data" extra.
                            bitmap = extras.getParcelable("data");
                        }
                    }
                    break;
                case REQ_SELECT_THEME:
                    bitmap = data.getExtras().getParcelable("icon");
                    break;
                default:
                    return;
            }
            // A null bitmap changes nothing and leaves iconChanged as it was.
            if (bitmap != null) {
                // size to square
                int t;
                float w;
                // The longer side is scaled to the icon size and the aspect ratio is kept, so the
                // result fits inside a t by t square. For example, a 300x200 image with t = 48
                // gives scale 0.16 and a 48x32 bitmap.
                if (bitmap.getHeight() > bitmap.getWidth()) {
                    t = BitmapUtils.getIconSize(getActivity().getApplicationContext());
                    w = bitmap.getHeight();
                } else {
                    t = BitmapUtils.getIconSize(getActivity().getApplicationContext());
                    w = bitmap.getWidth();
                }

                float scale = (float) t / w;
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                // Passing true filters the pixels while scaling.
                final Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
                // Replacing the item's icon means buildResultIntent carries the new image.
                item.setIcon(scaled);
                final Drawable drawable = new BitmapDrawable(getResources(), item.getIcon());
                // Same side as bindItem: right in Arabic layouts, left elsewhere.
                if (LocaleUtils.isArabic(getActivity())) {
                    ((Button) getView().findViewById(R.id.shortcut_icon))
                            .setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                } else {
                    ((Button) getView().findViewById(R.id.shortcut_icon))
                            .setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                }
                // From now on, confirmDiscardChanges asks before closing.
                iconChanged = true;
            }
        }
    }

    final String selectedPackageName() {
        // Returns "" instead of null when no item is bound, so trace messages can concatenate it.
        return this.item == null ? "" : this.item.getPackageName();
    }

    /**
     * Re-attaches a retained dialog to this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            // Any fragment under the "dialog" tag gets this instance as its target, so the
            // dialog's callbacks reach the current fragment after recreation.
            Fragment f = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
            if (f != null) {
                f.setTargetFragment(EditShortcutFragment.this, 0);
            }
        }
    }

    final Intent buildResultIntent() {
        // The current item, including any new icon, goes under the "shortcutItem" extra, and
        // ShortcutHelper builds the launch intent from it.
        final Intent intent = new Intent();
        intent.putExtra("shortcutItem", item);
        return ShortcutHelper.createLaunchIntent(getActivity(), intent);
    }

    private void closeEditor() {
        // Does nothing when detached.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Closes the editor, asking first when the name or icon was changed.
     */
    public void confirmDiscardChanges() {
        boolean changed;
        // A changed icon counts as a change at once. Otherwise the displayed name is compared with
        // the label, and a null label always counts as changed. For example, label "Mail" showing
        // "Mail" closes directly, while showing "Inbox" asks first.
        if (iconChanged) {
            changed = true;
        } else {
            String name = ((TextView) getView().findViewById(R.id.shortcut_name)).getText()
                    .toString();
            changed = !(item.getLabel() != null && item.getLabel().equals(name));
        }
        if (!changed) {
            closeEditor();
        } else {
            // Request code 3 sends the OK press to the discard branch of onPositiveClick.
            final SimpleAlertDialog dialog = (SimpleAlertDialog) new AlertDialogBuilder()
                    .setRequestCode(3).setMessage(getString(R.string.msg_confirm_discard_changes))
                    .setTarget(this).setPositiveButton(getString(android.R.string.ok))
                    .setNegativeButton(getString(android.R.string.cancel)).build();
            dialog.show(getActivity().getSupportFragmentManager(), "dialog");
        }
    }

    final void toggleFavorite(final ActivityItem item) {
        SQLiteDatabase db = null;
        SQLiteStatement stmt = null;
        try {
            db = new DatabaseHelper(getActivity()).getWritableDatabase();
            StringBuilder sql = new StringBuilder();
            // isFavorite picks the direction: true deletes the matching rows, false inserts one
            // row stamped with the local time by SQLite's DATETIME.
            if (isFavorite) {
                sql.append("DELETE FROM favorites ");
                sql.append("WHERE package_name = ? AND class_name = ?;");
                stmt = db.compileStatement(sql.toString());
                stmt.bindString(1, item.getPackageName());
                stmt.bindString(2, item.getClassName());
                // The button image and isFavorite change only after the statement has run, so a
                // failing statement goes to catch and leaves both as they were.
                stmt.execute();
                ((ImageButton) getView().findViewById(R.id.favorite))
                        .setImageResource(R.drawable.ic_action_favorite_on);
                isFavorite = false;
                Toast.makeText(getActivity(), R.string.msg_favorites_removed, Toast.LENGTH_SHORT)
                        .show();
            } else {
                sql.append("INSERT INTO favorites (");
                sql.append("created_at, package_name, class_name");
                sql.append(") values (");
                sql.append("DATETIME('now', 'localtime'), ?, ?);");
                stmt = db.compileStatement(sql.toString());
                stmt.bindString(1, item.getPackageName());
                stmt.bindString(2, item.getClassName());
                stmt.executeInsert();
                ((ImageButton) getView().findViewById(R.id.favorite))
                        .setImageResource(R.drawable.ic_action_favorite_off);
                isFavorite = true;
                Toast.makeText(getActivity(), R.string.msg_favorites_added, Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (Exception ex) {
            // Any failure shows a generic error toast; the statement and the database are still
            // closed in finally.
            Toast.makeText(getActivity(), R.string.msg_error_update, Toast.LENGTH_SHORT).show();
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }
}
