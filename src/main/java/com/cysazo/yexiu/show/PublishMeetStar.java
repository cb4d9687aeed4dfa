/*
 * Lets the user ask to meet a star by picking one photo, entering the star's name and a
 * declaration, and submitting them. Picking goes through SelectPhoto via startActivityForResult,
 * and onActivityResult stores the returned paths and shows the first one as a preview. On commit
 * the fields are checked in order, the first photo is converted to a string on a worker thread,
 * and handler then builds and posts the request on the main thread. The name, content and
 * photoString fields carry the data from the click, through the worker thread, to handler.
 * loadingPop is started before the upload and stopped in onAfter.
 */
package com.cysazo.yexiu.show;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.cysazo.yexiu.BaseActivity;
import com.cysazo.yexiu.R;
import com.cysazo.yexiu.dialog.CheckBigPhoto;
import com.cysazo.yexiu.dialog.LoadingPop;
import com.cysazo.yexiu.dialog.PostResultPop;
import com.cysazo.yexiu.interfacer.PostCallBack;
import com.cysazo.yexiu.takephoto.ImageLoader;
import com.cysazo.yexiu.takephoto.SelectPhoto;
import com.cysazo.yexiu.untils.AppPrefrence;
import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我要见明星
 */

public class PublishMeetStar extends BaseActivity {

    private ImageView imgSelect, imgPhoto;
    /**
     * Paths returned by the photo picker. Only index 0 is previewed, checked and uploaded. This
     * stays null until a non-empty list comes back.
     */
    private ArrayList<String> mSelectPath;
    private String photoString, name, content;
    private EditText edtContent, edtName;
    private LoadingPop loadingPop;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_meet_star);
        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The loading popup is told about pause and resume only while it is visible.
        if (loadingPop != null && loadingPop.isShowing()) {
            loadingPop.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (loadingPop != null && loadingPop.isShowing()) {
            loadingPop.onPause();
        }
    }

    private void initView() {
        initTitle("我要见", "", -1);
        edtContent = (EditText) findViewById(R.id.edt_intro);
        edtName = (EditText) findViewById(R.id.edt_star_name);
        imgPhoto = (ImageView) findViewById(R.id.img_pic);
        // The preview starts hidden, so only the picker image shows until a photo is chosen.
        imgPhoto.setVisibility(View.GONE);
        imgSelect = (ImageView) findViewById(R.id.img_photo);
        // The popup is anchored to the picker image and shows a submitting notice.
        loadingPop = new LoadingPop(this, imgSelect);
        loadingPop.setNotify("提交数据中...");
        loadingPop.isReapt(true);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled picks, and results without an "imgs" list, leave the current photo and views
        // untouched.
        if (resultCode == RESULT_OK) {
            ArrayList<String> imgs = data != null ? data.getStringArrayListExtra("imgs") : null;
            if (imgs != null && !imgs.isEmpty()) {
                mSelectPath = imgs;
                // The preview and the picker swap visibility, so only one of them shows.
                ImageLoader.getInstance(3, ImageLoader.Type.LIFO, PublishMeetStar.this).loadImage(mSelectPath.get(0), imgPhoto);
                imgPhoto.setVisibility(View.VISIBLE);
                imgSelect.setVisibility(View.GONE);
            }
        }



    }

    @Override
    public void yeClick(View v) {
        super.yeClick(v);
        switch (v.getId()) {
            case R.id.img_photo:
                // onActivityResult does not check request code 0, so any RESULT_OK result that
                // carries images is taken as a pick.
                startActivityForResult(new Intent(PublishMeetStar.this, SelectPhoto.class), 0);
                break;
            case R.id.img_pic:
                CheckBigPhoto();
                break;
            case R.id.btn_commit:
                // Fields are read at tap time, so handler sends the same values that were
                // validated.
                name = edtName.getText().toString();
                content = edtContent.getText().toString();
                // Checks run photo, then name, then declaration. Only the first failing one is
                // toasted, and nothing is sent. Whitespace-only text passes, since
                // TextUtils.isEmpty only tests for null or length 0.
                if (mSelectPath == null || mSelectPath.size() == 0) {
                    Tools.toastMsg(PublishMeetStar.this, "请选择一张您要见的明星的照片");
                }else if (TextUtils.isEmpty(name)){
                    Tools.toastMsg(PublishMeetStar.this, "请输入您想要见的明星的姓名");
                }else if (TextUtils.isEmpty(content)){
                    Tools.toastMsg(PublishMeetStar.this, "请输入您爱的宣言");
                }
                else {
                    loadingPop.start();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The conversion runs off the main thread. photoString must be set
                            // before the message is sent, because handleMessage reads it.
                            photoString = Tools.convertIconToString(mSelectPath.get(0));
                            handler.sendEmptyMessage(0);
                        }
                    }).start();
                }
                break;
        }

    }

    private void CheckBigPhoto() {

        // The viewer gets the whole path list, opens at position 0, and has deletion enabled.
        final CheckBigPhoto checkBigPhoto = new CheckBigPhoto(mSelectPath, this, 0, true);
        checkBigPhoto.setDeletePic(new CheckBigPhoto.DeletePic() {

            @Override
            public void deletePosition(int pos) {
                // The position passed in is not used. Deleting hides the preview, clears its
                // bitmap and brings back the picker image.
                checkBigPhoto.dismiss();
                imgPhoto.setVisibility(View.GONE);
                imgPhoto.setImageBitmap(null);
                imgSelect.setVisibility(View.VISIBLE);
            }
        });
        checkBigPhoto.showAtLocation(imgPhoto, Gravity.CENTER, 0, 0);
    }


    /**
     * This is created as a field initializer while the activity is built on the main thread, so
     * handleMessage runs there and may touch views. The message contents are not read, so any
     * message starts one submission.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Map<String, String> params = new HashMap<>();
            params.put("name", name);
            params.put("picture", photoString);
            // user_id and site_id come from saved preferences. site_id is the city id that
            // SelectCity stores with setCityId.
            params.put("user_id", AppPrefrence.getUserId(PublishMeetStar.this));
            params.put("detail", content);
            params.put("site_id", AppPrefrence.getCityId(PublishMeetStar.this));
            PostTools.postData("https://api.nightapp.example/api/crowdfunding?action=addstart", params, new PostCallBack() {

                @Override
                public void onResponse(String response) {
                    super.onResponse(response);
                    Tools.debug("publish"+response);
                    // An empty response shows no popup at all.
                    if (!TextUtils.isEmpty(response)){
                        try {
                            JSONObject j = new JSONObject(response);
                            // getBoolean throws if "status" is missing or not a boolean. The catch
                            // below then shows the failure popup.
                            boolean result = j.getBoolean("status");
                            if (result)
                            {
                                new PostResultPop(PublishMeetStar.this, edtContent, R.drawable.icon_right, "提交成功", "只要有足够的人邀约TA,我们就会尽快安排众筹计划啦!").showPop();
                                // The activity closes 2000 ms after the success popup appears, so
                                // the message stays readable first.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 2000);
                            }
                            else
                            {
                                // A false status and a parse failure show the same failure popup.
                                new PostResultPop(PublishMeetStar.this, edtContent, R.drawable.icon_error, "提交失败", "请检查网络后重试!").showPop();
                            }
                            }catch (Exception e){
                                new PostResultPop(PublishMeetStar.this, edtContent, R.drawable.icon_error, "提交失败", "请检查网络后重试!").showPop();
                        }

                    }
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    if (loadingPop != null && loadingPop.isShowing()) {
                        loadingPop.stop();
                    }
                }
            });

        }
    };
}
