/*
 * Collects the form for creating a party event and posts it as form fields to a server. The form
 * holds a name, sign-up and party date-times, a place, two prices, a head count, an intro, up to
 * five party photos, a cropped cover photo and an optional top photo. Click handling in yeClick
 * opens dialogs or child activities by request code, and onActivityResult routes their results
 * into fields and views. The `type` field, set before the date dialog opens, tells onDateSet and
 * then onTimeSet which of four date-time slots to fill and check against the others. Submitting
 * runs getData, then checkEnpty, then converPhoto2String, which encodes the images off the UI
 * thread and signals handler; handler builds the parameters, posts them and shows the result
 * popup.
 */
package com.cysazo.yexiu.show;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.adapter.SelectPhotoAdapter;
import com.cysazo.yexiu.datepicker.DatePickerDialog;
import com.cysazo.yexiu.dialog.CheckBigPhoto;
import com.cysazo.yexiu.dialog.CheckBigPhotoBitmap;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.dialog.PostResultPop;
import com.cysazo.yexiu.found.SelectPoint;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.takephoto.SelectPhoto;
import com.cysazo.yexiu.timepicker.RadialPickerLayout;
import com.cysazo.yexiu.timepicker.TimePickerDialog;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;
import com.cysazo.yexiu.view.PredicateLayout;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONObject;

/**
 * Implements both picker listeners so this one activity receives the date and then the time for
 * whichever slot `type` names.
 */
public class PublishParty extends BaseActivity implements DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener {

    private ImageView imgCoverPhoto, imgSelectPage, imgSelectTop, imgTopPhoto;
    private View selectView, selectText;
    private TextView txtParty, txtSelect, txtEndDate, txtStartDate, txtPartyEndDate, txtPartyStartDate, txtCover, txtTop, edtPartyAdd;
    private EditText edtPartyIntro, edtPartyName, edtPartyPerson, edtManPrice, edtWomanPrice;
    /**
     * Encoded image strings and the chosen store id that go into the post; storeIdString is set by
     * a shop result (request 2) and emptied again by a map-point result (request 3).
     */
    private String partyPhotoString = "", coverPhotoString = "", storeIdString = "";
    private DatePickerDialog datePicker;
    private String DATETAG = "datePicker";
    private String TIMETAG = "timePicker";
    private TimePickerDialog timePicker;
    /**
     * maxCount caps the party photos at five; type picks the slot the date and time dialogs fill:
     * 1 sign-up start, 2 sign-up end, 3 party start, 4 party end.
     */
    private int maxCount = 5, hasCount = 0, type = 1;
    /**
     * Crop output locations; setPicToView and setTopPicToView decode the finished crop from these
     * Uris.
     */
    private Uri uritempFile;
    private Uri uritempTopFile;
    private SelectPhotoAdapter selectPhotoAdapter;
    /**
     * Lists of file paths returned by the photo picker; partyPhotoList is the one shown in the
     * grid, passed to the photo viewer and encoded for upload.
     */
    private List<String> coverphotoList, partyPhotoList, topPhotoList;
    /**
     * Coordinates as strings, filled by a shop or a map-point result; they stay empty if neither
     * was chosen.
     */
    private String lat = "", lng = "";
    private LoadingPop loadingPop;


    /**
     * Encodes the images on a new thread so the UI thread is not blocked, writes the results into
     * the three string fields, then sends message 0 so handler makes the network call.
     */
    private void converPhoto2String() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                coverPhotoString = Tools.bitmaptoString(photo);
                topString = Tools.bitmaptoString(topPhoto);
                // start from empty so a retry does not append to the previous attempt
                partyPhotoString = "";
                // Each path is prefixed with a comma, so two photos a and b give ",a,b", and
                // substring(1) below strips the leading comma to "a,b"; checkEnpty refuses an
                // empty list, so the string always has that comma to drop.
                for (int i = 0; i < partyPhotoList.size(); i++) {
                    partyPhotoString = partyPhotoString + "," + Tools.convertIconToString(partyPhotoList.get(i));
                }
                partyPhotoString = partyPhotoString.substring(1);
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * Built without a Looper argument, so it is bound to the thread that creates the activity, the
     * UI thread; handleMessage and the postDelayed below therefore run there, and any message
     * triggers a send because msg is not inspected.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Keys are the server's form field names; values come from getData, the date and time
            // dialogs, the shop or map result and the encoded photo strings.
            Map<String, String> params = new HashMap<String, String>();
            params.put("title", name);
            // City and user id are read from preferences at send time, not when the form opens.
            params.put("site_id", AppPrefrence.getCityId(PublishParty.this));
            params.put("address", address);
            params.put("partystart", partyStartDate);
            params.put("partyend", partyEndDate);
            params.put("enrollstart", startDate);
            params.put("enrollend", endDate);
            params.put("content", intro);
            params.put("price", manPrice);
            params.put("girlprice", womanPrice);
            params.put("user_count", joinCount);
            params.put("user_id", AppPrefrence.getUserId(PublishParty.this));
            params.put("longitude", lng);
            params.put("latitude", lat);
            params.put("store_id", storeIdString);
            params.put("indexpicture", coverPhotoString);
            params.put("listpicture", topString);
            params.put("picture", partyPhotoString);
            PostTools.postData("https://api.party-app.example/api/Party/?action=createparty", params, new PostCallBack() {

                @Override
                public void onBefore(Request request) {
                    super.onBefore(request);
                }

                @Override
                public void onResponse(String response) {
                    super.onResponse(response);
                    Tools.debug("publish" + response);
                    try {
                        // An empty response shows no popup; only onAfter runs and stops the
                        // spinner.
                        if (!TextUtils.isEmpty(response)) {
                            JSONObject j = new JSONObject(response);
                            // "status" decides between the success and error popup and "msg" is
                            // shown in both; a missing key or malformed JSON throws and lands in
                            // the catch, which shows a fixed failure message.
                            boolean isSucess = j.getBoolean("status");
                            if (isSucess) {
                                new PostResultPop(PublishParty.this, edtManPrice, R.drawable.icon_right, j.getString("msg"), "").showPop();
                                // On success the activity closes after 2000 ms, long enough for
                                // the result popup to be seen first.
                                handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 2000);
                            } else {
                                new PostResultPop(PublishParty.this, edtManPrice, R.drawable.icon_error, j.getString("msg"), "").showPop();
                            }
                        }
                    } catch (Exception e) {
                        new PostResultPop(PublishParty.this, edtManPrice, R.drawable.icon_error, "提交失败", "").showPop();
                    }
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    // Stops the spinner that checkEnpty started, guarded because the popup may
                    // already be gone.
                    if (loadingPop != null && loadingPop.isShowing()) {
                        loadingPop.stop();
                    }
                }

            });
        }
    };

    /**
     * Decoded crop results; null means nothing was chosen or the photo was deleted in the viewer.
     * photo is required to publish, topPhoto only produces a hint.
     */
    private Bitmap topPhoto = null, photo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_party);
        initView();
    }

    /**
     * Wires the views, the photo grid and the shared date and time dialogs; called once from
     * onCreate after setContentView, since every findViewById here needs the layout.
     */
    private void initView() {
        coverphotoList = new ArrayList<String>();
        partyPhotoList = new ArrayList<String>();
        topPhotoList = new ArrayList<String>();
        selectPhotoAdapter = new SelectPhotoAdapter(partyPhotoList, this);
        initTitle("发起活动", "", -1);
        // selectView is the add-photo tile and selectText its label; both are appended after the
        // photo tiles every time the grid is rebuilt, so the add tile sits at position
        // partyPhotoList.size().
        selectView = LayoutInflater.from(this).inflate(R.layout.imageview, null);
        ImageView imgSelect = (ImageView) selectView.findViewById(R.id.img_select_photo);
        imgSelect.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imgSelect.setBackgroundResource(R.drawable.icon_take_photo);
        selectText = LayoutInflater.from(this).inflate(R.layout.select_textview, null);
        txtParty = (TextView) selectText.findViewById(R.id.txt_select);
        predicateLayout = (PredicateLayout) findViewById(R.id.pred_photo);
        edtManPrice = (EditText) findViewById(R.id.edt_party_man_price);
        edtPartyAdd = (TextView) findViewById(R.id.edt_party_point);
        edtPartyIntro = (EditText) findViewById(R.id.edt_party_intro);
        edtPartyName = (EditText) findViewById(R.id.edt_party_name);
        edtPartyName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Caps the name at 15 characters: longer text is cut to the first 15 and the
                // cursor moved to the end; the setText call fires this watcher again with length
                // 15, which fails the test, so it does not repeat.
                if (s != null && s.length() > 15) {
                    Tools.toastMsg(PublishParty.this, "活动名称超出最大限制!");
                    CharSequence b = s.subSequence(0, 15);
                    edtPartyName.setText(b);
                    edtPartyName.setSelection(15);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        edtPartyPerson = (EditText) findViewById(R.id.edt_party_person);
        edtWomanPrice = (EditText) findViewById(R.id.edt_party_woman_price);
        imgCoverPhoto = (ImageView) findViewById(R.id.img_page_photo);
        txtSelect = (TextView) findViewById(R.id.txt_select_shop);
        txtEndDate = (TextView) findViewById(R.id.txt_end_date);
        txtStartDate = (TextView) findViewById(R.id.txt_start_date);
        txtPartyEndDate = (TextView) findViewById(R.id.txt_party_end_date);
        txtPartyStartDate = (TextView) findViewById(R.id.txt_party_start_date);
        imgSelectPage = (ImageView) findViewById(R.id.img_party_page_photo);
        txtCover = (TextView) findViewById(R.id.txt_cover);
        imgSelectTop = (ImageView) findViewById(R.id.img_party_top_photo);
        imgTopPhoto = (ImageView) findViewById(R.id.img_top_photo);
        txtTop = (TextView) findViewById(R.id.txt_top);
        predicateLayout.addView(selectView);
        predicateLayout.addView(selectText);
        // With five photos no add tile is shown, so positions 0 to 4 open the viewer; otherwise
        // position == size is the add tile and smaller positions are photos. E.g. with two photos,
        // 0 and 1 preview and 2 opens the picker; the label tile after it matches no branch.
        predicateLayout.setOnItemClickListener(new PredicateLayout.OnItemClickListener() {
            @Override
            public void OnItemClick(View view, int position) {
                if (partyPhotoList.size() == maxCount) {
                    {
                        if (position < maxCount) {
                            CheckPartyBigPhoto(position);
                        }
                    }
                } else if (position == partyPhotoList.size()) {
                    // Request 0; "count" tells the picker how many photos are already held so it
                    // can limit the new ones against "max".
                    startActivityForResult(new Intent(PublishParty.this, SelectPhoto.class).putExtra("max", maxCount).putExtra("count", partyPhotoList.size()), 0);
                } else if (position <= partyPhotoList.size()) {
                    CheckPartyBigPhoto(position);
                }

            }
        });
        // One date dialog and one time dialog, both preset to the current moment, are reused for
        // all four slots; only `type` tells them apart.
        final Calendar calendar = Calendar.getInstance();
        datePicker = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), false);
        timePicker = TimePickerDialog.newInstance(this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true, false);
        // The spinner is anchored on edtManPrice and is started by checkEnpty once validation
        // passes.
        loadingPop = new LoadingPop(this, edtManPrice);
        loadingPop.setNotify("提交数据中...");
        loadingPop.isReapt(true);
    }

    @Override
    public void yeClick(View v) {
        super.yeClick(v);
        switch (v.getId()) {
        case R.id.img_top_photo:
            CheckTopBigPhoto();
            break;
        case R.id.txt_start_date:
            // type must hold the slot before onDateSet runs; that callback comes from a later user
            // tap on the same thread, so in cases 3 and 4 setting it just after show still takes
            // effect.
            type = 1;
            datePicker.show(getSupportFragmentManager(), DATETAG);
            break;
        case R.id.txt_end_date:
            type = 2;
            datePicker.show(getSupportFragmentManager(), DATETAG);
            break;
        case R.id.txt_party_start_date:
            datePicker.show(getSupportFragmentManager(), DATETAG);
            type = 3;
            break;
        case R.id.txt_party_end_date:
            datePicker.show(getSupportFragmentManager(), DATETAG);
            type = 4;
            break;
        case R.id.edt_party_point:
            // 定位地址信息
            startActivityForResult(new Intent(this, SelectPoint.class).putExtra("isHide", true), 3);
            break;
        case R.id.txt_select_shop:
            // 选择商家地址
            startActivityForResult(new Intent(this, SelectShop.class), 2);
            break;
        case R.id.img_party_top_photo:
            // 顶部图片选择
            startActivityForResult(new Intent(this, SelectPhoto.class).putExtra("max", 1).putExtra("count", 0), 5);
            break;
        case R.id.img_page_photo:
            CheckCoverBigPhoto();
            break;
        case R.id.img_party_page_photo:// 封面图选择
            startActivityForResult(new Intent(this, SelectPhoto.class).putExtra("max", 1).putExtra("count", 0), 1);
            break;
        // Reads the text fields first, because checkEnpty validates the values getData stored; if
        // everything is present, checkEnpty goes on to start the upload.
        case R.id.btn_preview:
            getData();
            checkEnpty();
            break;
        default:
            break;
        }
    }

    /**
     * Opens the full-size viewer over partyPhotoList at pos; its delete callback edits that same
     * list and rebuilds the grid.
     */
    private void CheckPartyBigPhoto(int pos) {
        final CheckBigPhoto checkBigPhoto = new CheckBigPhoto(partyPhotoList, this, pos, true);
        checkBigPhoto.setDeletePic(new CheckBigPhoto.DeletePic() {

            @Override
            public void deletePosition(int position) {
                // Deleting the only remaining photo leaves nothing to view, so the viewer is
                // dismissed before the list is emptied.
                if (partyPhotoList.size() == 1) {
                    checkBigPhoto.dismiss();
                }
                partyPhotoList.remove(position);
                txtParty.setText("添加活动照片");
                // After a delete the count is below five, so the add tile and its label are always
                // re-appended behind the rebuilt photo tiles.
                predicateLayout.setAdapter(new SelectPhotoAdapter(partyPhotoList, PublishParty.this));
                predicateLayout.addView(selectView);
                predicateLayout.addView(selectText);
            }
        });
        checkBigPhoto.showAtLocation(edtManPrice, Gravity.CENTER, 0, 0);
    }

    /**
     * Shows the top bitmap full size; deleting it nulls topPhoto and swaps the preview back to the
     * pick icon, so the next submit only shows the top-photo hint.
     */
    private void CheckTopBigPhoto() {
        final CheckBigPhotoBitmap checkBigPhoto = new CheckBigPhotoBitmap(topPhoto, this);
        checkBigPhoto.setDeletePic(new CheckBigPhotoBitmap.DeletePic() {
            @Override
            public void deletePosition() {
                checkBigPhoto.dismiss();
                topPhoto = null;
                imgTopPhoto.setVisibility(View.GONE);
                imgTopPhoto.setImageBitmap(null);
                imgSelectTop.setVisibility(View.VISIBLE);
                txtTop.setText("添加顶部照片");
            }
        });
        checkBigPhoto.showAtLocation(imgCoverPhoto, Gravity.CENTER, 0, 0);
    }

    /**
     * Same as the top viewer but for the cover; deleting nulls photo, which makes checkEnpty block
     * publishing until a new cover is cropped.
     */
    private void CheckCoverBigPhoto() {
        final CheckBigPhotoBitmap checkBigPhoto = new CheckBigPhotoBitmap(photo, this);
        checkBigPhoto.setDeletePic(new CheckBigPhotoBitmap.DeletePic() {
            @Override
            public void deletePosition() {
                checkBigPhoto.dismiss();
                photo = null;
                imgCoverPhoto.setVisibility(View.GONE);
                imgCoverPhoto.setImageBitmap(null);
                imgSelectPage.setVisibility(View.VISIBLE);
                txtCover.setText("添加封面照片");
            }
        });
        checkBigPhoto.showAtLocation(imgCoverPhoto, Gravity.CENTER, 0, 0);
    }

    /**
     * The string fields hold the last values read from the form; the date strings are written by
     * onDateSet and onTimeSet, the rest by getData.
     */
    private PredicateLayout predicateLayout;
    private String name, partyStartDate, partyEndDate, startDate, endDate, address, intro, manPrice, womanPrice,
            joinCount, topString;

    /**
     * Copies the six text inputs into fields read by checkEnpty and handler; address is re-read
     * from the place view, so it is whatever the shop or map result last displayed.
     */
    private void getData() {
        name = edtPartyName.getText().toString();
        address = edtPartyAdd.getText().toString();
        manPrice = edtManPrice.getText().toString();
        womanPrice = edtWomanPrice.getText().toString();
        joinCount = edtPartyPerson.getText().toString();
        intro = edtPartyIntro.getText().toString();

    }

    /**
     * Checks the fields in a fixed order and reports only the first missing one as a snackbar;
     * when all pass, it starts the spinner and the encoding thread.
     */
    private void checkEnpty() {
        if (TextUtils.isEmpty(name)) {
            Tools.notifySnak(edtManPrice, "请填写活动名称");
        } else if (TextUtils.isEmpty(startDate)) {
            Tools.notifySnak(edtManPrice, "请选择报名开始时间");
        } else if (TextUtils.isEmpty(endDate)) {
            Tools.notifySnak(edtManPrice, "请选择报名结束时间");
        } else if (TextUtils.isEmpty(partyStartDate)) {
            Tools.notifySnak(edtManPrice, "请选择活动开始时间");
        } else if (TextUtils.isEmpty(partyEndDate)) {
            Tools.notifySnak(edtManPrice, "请选择活动结束时间");
        } else if (TextUtils.isEmpty(address)) {
            Tools.notifySnak(edtManPrice, "请填写活动地点");
        } else if (TextUtils.isEmpty(manPrice)) {
            Tools.notifySnak(edtManPrice, "请填写活动男士票价");
        } else if (TextUtils.isEmpty(womanPrice)) {
            Tools.notifySnak(edtManPrice, "请填写活动女士票价");
        } else if (TextUtils.isEmpty(joinCount)) {
            Tools.notifySnak(edtManPrice, "请填写活动参加人数");
        } else if (TextUtils.isEmpty(intro)) {
            Tools.notifySnak(edtManPrice, "请填写活动介绍");
        } else if (partyPhotoList == null || partyPhotoList.size() == 0) {
            Tools.notifySnak(edtManPrice, "请添加活动照片,最多5张");
        } else if (photo == null) {
            Tools.notifySnak(edtManPrice, "请上传活动封面照片");
        } else {
            // the top photo is only hinted at, publishing goes on without it
            if (topPhoto == null) {
                Tools.notifySnak(edtManPrice, "请上传顶部照片");
            }
            loadingPop.start();
            converPhoto2String();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null Intent skips every branch, so cancelled pickers change nothing; each block then
        // needs RESULT_OK and its own request code.
        if (data != null) {
            if (resultCode == RESULT_OK && requestCode == 1) {
                // Cover pick: only the first path is used; it is mapped to a media content Uri and
                // sent to the 3:1 crop, whose result returns as request 4.
                coverphotoList = data.getStringArrayListExtra("imgs");
                if (coverphotoList == null || coverphotoList.size() == 0) {
                    return;
                }
                startPhotoZoom(getUriFromPath(coverphotoList.get(0)));
            }
            if (resultCode == RESULT_OK && requestCode == 5) {
                // Top pick works the same way, using the 16:9 crop that returns as request 6.
                topPhotoList = data.getStringArrayListExtra("imgs");
                if (topPhotoList == null || topPhotoList.size() == 0) {
                    return;
                }
                startTopPhotoZoom(getUriFromPath(topPhotoList.get(0)));
            }
            if (resultCode == RESULT_OK && requestCode == 0) {
                // New paths are appended to the shared list and the grid is rebuilt; the add tile
                // comes back only while fewer than maxCount photos are held, and the label text
                // switches when the list is full.
                partyPhotoList.addAll(data.getStringArrayListExtra("imgs"));
                predicateLayout.setAdapter(new SelectPhotoAdapter(partyPhotoList, this));
                if (partyPhotoList.size() < maxCount) {
                    predicateLayout.addView(selectView);
                    txtParty.setText("添加活动照片");
                } else {
                    txtParty.setText("活动照片");
                }
                predicateLayout.addView(selectText);
            }
            if (resultCode == RESULT_OK && requestCode == 2) {
                // A shop result sets the place text to "name | address" and takes coordinates and
                // store id from the same bundle; a bundle-less result changes nothing.
                Bundle shop = data.getBundleExtra("shop");
                if (shop != null) {
                    address = shop.getString("name") + " | " + shop.getString("address");
                    edtPartyAdd.setText(address);
                    lat = shop.getString("lat");
                    lng = shop.getString("lng");
                    storeIdString = shop.getString("id");
                }
            }
            if (resultCode == RESULT_OK && requestCode == 3) {
                // A map point sets the address text and the coordinates and clears the store id.
                edtPartyAdd.setText(data.getStringExtra("name"));
                storeIdString = "";
                lat = data.getStringExtra("lat");
                lng = data.getStringExtra("lng");
            }
            if (resultCode == RESULT_OK && requestCode == 4) {
                // Both crop results read the crop's output file; the Intent itself only has to be
                // present.
                if (data != null) {
                    setPicToView(data);
                }
            }
            if (resultCode == RESULT_OK && requestCode == 6) {
                if (data != null) {
                    setTopPicToView(data);
                }
            }
        }

    }

    /**
     * 设置顶部图片
     * 
     * @param picdata
     */
    private void setTopPicToView(Intent picdata) {
        Bundle extras = picdata.getExtras();
        try {
            // The crop writes its output to uritempTopFile, so the bitmap is decoded from that
            // file and not from the returned extras. If the file cannot be opened, the top photo
            // stays as it was.
            InputStream in = getContentResolver().openInputStream(uritempTopFile);
            try {
                topPhoto = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }
        imgTopPhoto.setVisibility(View.VISIBLE);
        imgTopPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgSelectTop.setVisibility(View.GONE);
        if (topPhoto != null) {
            imgTopPhoto.setImageBitmap(topPhoto);
            txtTop.setText("顶部照片");
        }
    }
    
    /**
     * 修改封面图片
     * 
     * @param picdata
     */
    private void setPicToView(Intent picdata) {
        // Decodes the cover crop from uritempFile; if the file cannot be opened, the method
        // returns and the cover stays as it was.
        Bundle extras = picdata.getExtras();
        try {
            InputStream in = getContentResolver().openInputStream(uritempFile);
            try {
                photo = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The pick icon is hidden once the file opened; the bitmap and label change only if
        // decoding produced a bitmap.
        imgCoverPhoto.setVisibility(View.VISIBLE);
        imgCoverPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgSelectPage.setVisibility(View.GONE);
        if (photo != null) {
            imgCoverPhoto.setImageBitmap(photo);
            imgCoverPhoto.setImageURI(uritempFile);
            txtCover.setText("封面照片");
        }
    }

    /**
     * Requests a 3:1 crop as wide as the screen, e.g. width 1080 gives outputY 1080 / 3 = 360.0,
     * saved as JPEG to small.jpg on external storage; the result returns as request 4.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", Tools.getScreenWide(this));
        intent.putExtra("outputY", Tools.getScreenWide(this) / 3.0F);
        uritempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/small.jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 4);
    }

    /**
     * Requests a 16:9 crop as wide as the screen, e.g. 1080 gives 1080 * 9 / 16 = 607.5, written
     * to the same small.jpg; the result returns as request 6 and is decoded in setTopPicToView.
     */
    public void startTopPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 16);
        intent.putExtra("aspectY", 9);
        intent.putExtra("outputX", Tools.getScreenWide(this));
        intent.putExtra("outputY", Tools.getScreenWide(this) * 9.0F / 16.0F);
        uritempTopFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/small.jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempTopFile);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 6);
    }

    /**
     * Finds the MediaStore image whose DATA column equals the decoded path and builds a content
     * Uri from its _ID; with no match, index stays 0 and null is returned, and with several
     * matches the last row wins.
     */
    private Uri getUriFromPath(final String filePath) {
        Uri photoUri = null;
        if (filePath != null) {
            String path = Uri.decode(filePath);
            ContentResolver cr = this.getContentResolver();
            StringBuffer buff = new StringBuffer();
            buff.append("(").append(MediaStore.Images.ImageColumns.DATA).append("=?").append(")");
            Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.ImageColumns._ID }, buff.toString(), new String[] { path }, null);
            int index = 0;
            // index first holds the column position, then is overwritten with that row's _ID
            // value.
            for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                index = cur.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                index = cur.getInt(index);
            }
            cur.close();
            if (index != 0) {
                photoUri = Uri.parse("content://media/external/images/media/" + index);
            }
        }
        return photoUri;
    }

    /**
     * selectStart/End month and day start at -1 (unset). The party month and day start at 0. A
     * chosen month is stored as year * 12 + month (1–12), so the "> 0" guards below treat both -1
     * and 0 as not yet chosen.
     */
    private int selectStartMonth = -1, selectStartDay = -1, selectEndMonth = -1, selectEndDay = -1, partyEndDay,
            partyEndMonth, partyStartDay, partyStartMonth;
    private boolean isDismiss = true;

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
        // The picker's month is zero-based, so it is made 1 to 12 before formatting, e.g. year
        // 2024, month 2, day 5 becomes "2024-03-05".
        monthOfYear++;
        String mMonth = monthOfYear + "", mDay = dayOfMonth + "";
        if (monthOfYear < 10) {
            mMonth = "0" + monthOfYear;
        }
        if (dayOfMonth < 10) {
            mDay = "0" + dayOfMonth;
        }
        String date = year + "-" + mMonth + "-" + mDay;
        // Each case stores the new slot's month key and day, then compares it with every slot
        // already set; the month key orders by month, and the day breaks ties, e.g. March 2024
        // gives 2024 * 12 + 3 = 24291.
        switch (type) {
        case 1:
            selectStartDay = dayOfMonth;
            selectStartMonth = year * 12 + monthOfYear;
            if (selectEndMonth >= 0 || partyStartMonth >= 0 || partyEndMonth >= 0) {
                if ((selectEndMonth > 0) && ((selectStartMonth > selectEndMonth) || (selectEndMonth == selectStartMonth && selectStartDay > selectEndDay))) {
                    // On a conflict the method returns before the date string and its text view
                    // are updated, and the date dialog stays open, but the slot's month and day
                    // fields already hold the rejected pick until the next one.
                    isDismiss = false;
                    Tools.toastMsg(this, "报名开始时间不能大于结束时间");
                    return;
                } else if ((partyStartMonth > 0) && ((selectStartMonth > partyStartMonth) || (selectStartMonth == partyStartMonth && selectStartDay > partyStartDay))) {
                    isDismiss = false;
                    Tools.toastMsg(this, "报名时间不能大于活动时间");
                    return;
                } else if ((partyEndMonth > 0) && ((selectStartMonth > partyEndMonth) || (selectStartMonth == partyEndMonth && selectStartDay > partyEndDay))) {
                    isDismiss = false;
                    Tools.toastMsg(this, "报名时间不能大于活动时间");
                    return;
                }
            }
            isDismiss = true;
            startDate = date;
            txtStartDate.setText(date);
            break;
        case 2:
            selectEndDay = dayOfMonth;
            selectEndMonth = year * 12 + monthOfYear;
            if (selectStartMonth >= 0 || partyStartMonth >= 0 || partyEndMonth >= 0) {
                // Sign-up end is checked against sign-up start, then against both party dates, in
                // that order; the first failure is the one reported.
                if ((selectStartMonth > 0) && ((selectStartMonth > selectEndMonth) || (selectStartMonth == selectEndMonth && selectStartDay > selectEndDay))) {
                    isDismiss = false;
                    Tools.toastMsg(this, "报名开始时间不能大于结束时间");
                    return;
                } else if ((partyStartMonth > 0) && ((selectEndMonth > partyStartMonth) || (selectEndMonth == partyStartMonth && selectEndDay > partyStartDay))) {
                    isDismiss = false;
                    Tools.toastMsg(this, "报名时间不能大于活动时间");
                    return;
                } else if ((partyEndMonth > 0) && ((selectEndMonth > partyEndMonth) || (selectEndMonth == partyEndMonth && selectEndDay > partyEndDay))) {
                    isDismiss = false;
                    Tools.toastMsg(this, "报名时间不能大于活动时间");
                    return;
                }
            }
            isDismiss = true;
            txtEndDate.setText(date);
            endDate = date;
            break;
        case 3:
            partyStartDay = dayOfMonth;
            partyStartMonth = year * 12 + monthOfYear;
            if (selectStartMonth >= 0 || selectEndMonth >= 0 || partyEndMonth >= 0) {
                // Party start must come on or after both sign-up dates and on or before the party
                // end.
                if ((selectStartMonth > 0) && ((selectStartMonth > partyStartMonth) || (selectStartMonth == partyStartMonth && selectStartDay > partyStartDay))) {
                    isDismiss = false;
                    Tools.toastMsg(this, "报名时间不能大于活动时间");
                    return;
                } else if ((partyStartMonth > 0) && ((selectEndMonth > partyStartMonth) || (selectEndMonth == partyStartMonth && selectEndDay > partyStartDay))) {
                    isDismiss = false;
                    Tools.toastMsg(this, "报名时间不能大于活动时间");
                    return;
                } else if ((partyEndMonth > 0) && ((partyStartMonth > partyEndMonth) || (partyEndMonth == partyStartMonth && partyStartDay > partyEndDay))) {
                    isDismiss = false;
                    Tools.toastMsg(this, "活动开始时间不能大于结束时间");
                    return;
                }
            }
            isDismiss = true;
            partyStartDate = date;
            txtPartyStartDate.setText(date);
            break;
        case 4:
            partyEndDay = dayOfMonth;
            partyEndMonth = year * 12 + monthOfYear;
            if (selectEndMonth >= 0 || selectStartMonth >= 0 || partyStartMonth >= 0) {
                // Party end must come on or after sign-up start, party start and sign-up end.
                if ((selectStartMonth > 0) && ((selectStartMonth > partyEndMonth) || (selectStartMonth == partyEndMonth && selectStartDay > partyEndDay))) {
                    isDismiss = false;
                    Tools.toastMsg(this, "报名时间不能大于活动时间");
                    return;
                } else if ((partyStartMonth > 0) && ((partyStartMonth > partyEndMonth) || (partyEndMonth == partyStartMonth && partyStartDay > partyEndDay))) {
                    isDismiss = false;
                    Tools.toastMsg(this, "活动开始时间不能大于结束时间");
                    return;
                } else if ((selectEndMonth > 0) && ((selectEndMonth > partyEndMonth) || (partyEndMonth == selectEndMonth && selectEndDay > partyEndDay))) {
                    isDismiss = false;
                    Tools.toastMsg(this, "报名时间不能大于活动时间");
                    return;
                }
            }
            isDismiss = true;
            partyEndDate = date;
            txtPartyEndDate.setText(date);
            break;
        }
        // An accepted date closes the date dialog and opens the time dialog for the same type, so
        // onTimeSet appends a time to the string just stored.
        if (isDismiss) {
            datePicker.dismiss();
            timePicker.show(getSupportFragmentManager(), TIMETAG);
        }
    }

    /**
     * Times as minutes since midnight, e.g. 14:05 gives 14 * 60 + 5 = 845; -1 means not yet
     * picked.
     */
    private int selectStartHour = -1, selectEndHour = -1, partyStartHour = -1, partyEndHour = -1;
    private boolean isTimeDismis = true;

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        String hour = hourOfDay + "";
        String minu = minute + "";
        if (hourOfDay < 10) {
            hour = "0" + hourOfDay;
        }
        if (minute < 10) {
            minu = "0" + minute;
        }
        String date = hour + ":" + minu;
        switch (type) {
        case 1:
            selectStartHour = hourOfDay * 60 + minute;
            if (selectEndHour >= 0 || partyStartHour >= 0 || partyEndHour >= 0) {
                // Times are only compared when both slots share the same month key and day; slots
                // on different days were already ordered by onDateSet.
                if ((selectEndHour > 0) && ((selectEndMonth == selectStartMonth && selectEndDay == selectStartDay) && (selectEndHour < selectStartHour))) {
                    Tools.toastMsg(this, "报名开始时间不能大于结束时间");
                    isTimeDismis = false;
                    return;
                } else if ((partyEndHour > 0) && ((partyEndMonth == selectStartMonth && partyEndDay == selectStartDay) && (partyEndHour < selectStartHour))) {
                    Tools.toastMsg(this, "报名时间不能大于活动时间");
                    isTimeDismis = false;
                    return;
                } else if ((partyStartHour > 0) && ((partyStartMonth == selectStartMonth && partyStartDay == selectStartDay) && (partyStartHour < selectStartHour))) {
                    Tools.toastMsg(this, "报名时间不能大于活动时间");
                    isTimeDismis = false;
                    return;
                }
            }
            isTimeDismis = true;
            // Appends " HH:mm" to the stored date, e.g. "2024-03-05" becomes "2024-03-05 14:05",
            // which is the value sent as enrollstart.
            startDate += " " + date;
            txtStartDate.setText(startDate);
            break;
        case 2:
            selectEndHour = hourOfDay * 60 + minute;
            if (selectStartHour >= 0 || partyStartHour >= 0 || partyEndHour >= 0) {
                if ((selectStartHour > 0) && ((selectStartMonth == selectEndMonth && selectStartDay == selectEndDay) && (selectEndHour < selectStartHour))) {
                    Tools.toastMsg(this, "报名开始时间不能大于结束时间");
                    isTimeDismis = false;
                    return;
                } else if ((partyEndHour > 0) && ((partyEndMonth == selectEndMonth && partyEndDay == selectEndDay) && (partyEndHour < selectEndHour))) {
                    Tools.toastMsg(this, "报名时间不能大于活动时间");
                    isTimeDismis = false;
                    return;
                } else if ((partyStartHour > 0) && ((partyStartMonth == selectEndMonth && partyStartDay == selectEndDay) && (partyStartHour < selectEndHour))) {
                    Tools.toastMsg(this, "报名时间不能大于活动时间");
                    isTimeDismis = false;
                    return;
                }
            }
            isTimeDismis = true;
            endDate += " " + date;
            txtEndDate.setText(endDate);
            break;
        case 3:
            partyStartHour = hourOfDay * 60 + minute;
            if (selectEndHour >= 0 || partyStartHour >= 0 || selectStartHour >= 0) {
                // Party start time must not be before either sign-up time on the same day, nor
                // after a same-day party end time.
                if ((selectEndHour > 0) && ((selectEndMonth == partyStartMonth && selectEndDay == partyStartDay) && (partyStartHour < selectEndHour))) {
                    Tools.toastMsg(this, "报名时间不能大于活动时间");
                    isTimeDismis = false;
                    return;
                } else if ((selectStartHour > 0) && ((partyStartMonth == selectStartMonth && partyStartDay == selectStartDay) && (partyStartHour < selectStartHour))) {
                    Tools.toastMsg(this, "报名时间不能大于活动时间");
                    isTimeDismis = false;
                    return;
                } else if ((partyEndHour > 0) && ((partyEndMonth == partyStartMonth && partyEndDay == partyStartDay) && (partyEndHour < partyStartHour))) {
                    Tools.toastMsg(this, "活动开始时间不能大于结束时间");
                    isTimeDismis = false;
                    return;
                }
            }
            isTimeDismis = true;
            partyStartDate += " " + date;
            txtPartyStartDate.setText(partyStartDate);
            break;
        case 4:
            partyEndHour = hourOfDay * 60 + minute;
            if (selectEndHour >= 0 || selectStartHour >= 0 || partyEndHour >= 0) {
                // Party end time must not be before either sign-up time or the party start time
                // when they fall on the same day.
                if ((selectEndHour > 0) && ((selectEndMonth == partyEndMonth && selectEndDay == partyEndDay) && (partyEndHour < selectEndHour))) {
                    Tools.toastMsg(this, "报名时间不能大于活动时间");
                    isTimeDismis = false;
                    return;
                } else if ((selectStartHour > 0) && ((partyEndMonth == selectStartMonth && partyEndDay == selectStartDay) && (partyEndHour < selectStartHour))) {
                    Tools.toastMsg(this, "报名时间不能大于活动时间");
                    isTimeDismis = false;
                    return;
                } else if ((partyStartHour > 0) && ((partyStartMonth == partyEndMonth && partyStartDay == partyEndDay) && (partyEndHour < partyStartHour))) {
                    Tools.toastMsg(this, "活动开始时间不能大于结束时间");
                    isTimeDismis = false;
                    return;
                }
            }
            isTimeDismis = true;
            partyEndDate += " " + date;
            txtPartyEndDate.setText(partyEndDate);
            break;

        }
        // On a rejected time the method has already returned, so the time dialog stays open for
        // another choice.
        if (isTimeDismis) {
            timePicker.dismiss();
        }
    }
}
