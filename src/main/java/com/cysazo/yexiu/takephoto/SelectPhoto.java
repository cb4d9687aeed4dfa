/*
 * Builds an index of the device's images from the MediaStore, grouped by parent folder, and shows
 * one folder at a time in a grid through MyAdapter. The activity receives MyAdapter's callBack
 * calls for the chosen count and the camera tile. done() reads the chosen paths from
 * adapter.getImgs(). A camera photo is written to a cache file shared through a FileProvider, and
 * that file's path is saved across recreation so that onActivityResult can still find it.
 */
package com.cysazo.yexiu.takephoto;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.cysazo.yexiu.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks photos from the device's images, one folder at a time (the newest folder first; the title
 * switches folders), or takes one with the camera tile. Up to "max" minus "count" photos can be
 * chosen; their full paths go back under "imgs" with RESULT_OK.
 */
public class SelectPhoto extends AppCompatActivity implements MyAdapter.callBack, View.OnClickListener {
    private static final int TAKE_PHOTO = 1;
    private GridView gridPhoto;
    private TextView txtDir, txtDone;
    private MyAdapter adapter;
    private int maxCount;
    /**
     * Folders in the order of their newest image, and each folder's file names, newest first.
     */
    private List<String> dirs = new ArrayList<>();
    private Map<String, List<String>> dirImages = new HashMap<>();
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_photo);
        // Room left for new photos: max 9 with 3 already chosen allows 6; with neither extra set
        // the limit is 1.
        maxCount = getIntent().getIntExtra("max", 1) - getIntent().getIntExtra("count", 0);
        // Brings back the file the camera app is writing to when the activity was recreated while
        // the camera was open.
        if (savedInstanceState != null && savedInstanceState.getString("cameraFile") != null) {
            cameraFile = new File(savedInstanceState.getString("cameraFile"));
        }
        gridPhoto = (GridView) findViewById(R.id.grid_select_photo);
        txtDir = (TextView) findViewById(R.id.txt_select_dir);
        txtDir.setOnClickListener(this);
        txtDone = (TextView) findViewById(R.id.txt_select_done);
        txtDone.setOnClickListener(this);
        findViewById(R.id.txt_select_back).setOnClickListener(this);
        // Sorted by newest change first, so folders are added in the order of their newest image
        // and each folder's list stays newest first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                File file = new File(cursor.getString(0));
                String dir = file.getParent();
                // A folder joins dirs only once, on its first and therefore newest image.
                if (!dirImages.containsKey(dir)) {
                    dirs.add(dir);
                    dirImages.put(dir, new ArrayList<String>());
                }
                dirImages.get(dir).add(file.getName());
            }
            cursor.close();
        }
        // With no images an empty folder name is used, and the grid then holds only the camera
        // tile.
        showDir(dirs.isEmpty() ? "" : dirs.get(0));
    }

    /**
     * A new adapter clears the shared selection, so switching folders starts the choice again.
     */
    private void showDir(String dir) {
        List<String> items = new ArrayList<>();
        // Position 0 is the camera tile.
        items.add("");
        if (dirImages.containsKey(dir)) {
            items.addAll(dirImages.get(dir));
        }
        adapter = new MyAdapter(this, items, R.layout.select_photo_grid_item, dir);
        adapter.setMaxCount(maxCount);
        adapter.setOnCallBack(this);
        gridPhoto.setAdapter(adapter);
        // Only the last path segment is shown, e.g. /sdcard/DCIM/Camera shows Camera.
        txtDir.setText(new File(dir).getName());
        // The new adapter starts with nothing chosen, so the counter is reset to zero.
        getCount(0);
    }

    @Override
    public void getCount(int count) {
        txtDone.setText("完成(" + count + "/" + maxCount + ")");
    }

    @Override
    public void showCamra() {
        // The file sits in the app's private cache, and the content URI below is what lets the
        // camera app write to it.
        File dir = new File(getCacheDir(), "camera");
        dir.mkdirs();
        cameraFile = new File(dir, System.currentTimeMillis() + ".jpg");
        // FLAG_GRANT_WRITE_URI_PERMISSION gives the camera app write access to the photo through
        // that content URI.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraFile))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, TAKE_PHOTO);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the camera file is saved here; onCreate rebuilds the folder index from the
        // MediaStore.
        if (cameraFile != null) {
            outState.putString("cameraFile", cameraFile.getPath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK) {
            // The new photo joins the chosen ones while there is room, and the choice ends.
            if (adapter.getImgs().size() < maxCount) {
                adapter.getImgs().add(cameraFile.getPath());
            }
            done();
        }
    }

    private void done() {
        // A new ArrayList copy of the adapter's selection is returned, so later changes to the
        // adapter do not reach the result.
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("imgs", new ArrayList<>(adapter.getImgs())));
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_select_dir:
                String[] names = new String[dirs.size()];
                for (int i = 0; i < names.length; i++) {
                    // Each entry shows a folder name and its image count, e.g. Camera (42); the
                    // dialog's index matches dirs, so which picks dirs.get(which).
                    names[i] = new File(dirs.get(i)).getName() + " (" + dirImages.get(dirs.get(i)).size() + ")";
                }
                new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showDir(dirs.get(which));
                    }
                }).show();
                break;
            case R.id.txt_select_done:
                done();
                break;
            case R.id.txt_select_back:
                finish();
                break;
        }
    }
}
