/*
 * Lets the user edit a profile that arrives as a LoginInfo extra, sends only the changed items to
 * the server, and hands the updated object back to the caller. initData fills the form from that
 * object, so it needs the views bound in initView. It then attaches one TextWatcher per field, and
 * each watcher sets a matching edit flag by comparing the text with the original value. Sex, age
 * and industry are chosen from a shared list dialog, and the avatar comes from the camera or
 * gallery through onActivityResult. submit turns the flags and the picked bitmap into a JSON array
 * of editType/editData entries, and checkResult saves a backup and finishes with RESULT_OK when
 * the server replies with code 0.
 */
package com.priratix.zhclient.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.priratix.zhclient.bean.LoginInfo;
import com.priratix.zhclient.utils.PicUtils;
import com.priratix.zhclient.utils.SoapComm;
import com.priratix.zhclient.utils.SpUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.brasania.xtxbtaxiapp.dc.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "UserInfoActivity";

    /**
     * Profile received from the caller and the baseline every watcher compares against; submit
     * writes changed values back into it before it is returned in the result intent.
     */
    private LoginInfo info;

    private EditText et_sex, et_age, et_trade, et_company, et_profession,
            et_nickname, et_signature;

    /**
     * One list view and one dialog serve all three pickers; each picker refills the adapter and
     * replaces the item click listener before showing the dialog.
     */
    private ListView listView;
    private ArrayAdapter<String> adapter;

    /**
     * picDialog is built on the first avatar tap and reused afterwards; alertDialog hosts the
     * shared list view.
     */
    private AlertDialog picDialog, alertDialog;

    /**
     * Source of the chosen avatar, read again in submit to encode the upload.
     */
    private Uri imageUri;
    private String imgPath;
    private File photoFile;// 拍照输出文件，拍照成功后才作为头像

    private LinearLayout ll_pic;
    private TextView tv_cancel, tv_complete;

    /**
     * Option labels loaded in initData; a label's index plus one is the numeric code kept in
     * LoginInfo and sent to the server, so code 0 means no label matched.
     */
    private String[] sex;
    private String[] age;
    private String[] industry;
    /**
     * Item order matters: the dialog handler maps index 0 to takePhoto and index 1 to getAlbum.
     */
    private String[] pic = {"照相", "相册"};
    private SimpleDraweeView sdv_pic;
    private String token;

    /**
     * Downscaled avatar; non-null means a new image was picked, which makes submit upload it and
     * checkResult clear the image caches.
     */
    private Bitmap bit = null;

    /**
     * Change flags, recomputed by the field watchers after every edit; submit sends only the items
     * whose flag is true.
     */
    private boolean editNickName = false;
    private boolean editSex = false;
    private boolean editAge = false;
    private boolean editIndustry = false;
    private boolean editCompany = false;
    private boolean editOccupation = false;
    private boolean editSign = false;

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {

        setContentView(R.layout.activity_user_info);

        initToolBar();

        ll_pic = (LinearLayout) $(R.id.ll_pic);
        sdv_pic = (SimpleDraweeView) $(R.id.sdv_pic);
        et_nickname = (EditText) $(R.id.et_nickname);
        et_sex = (EditText) $(R.id.et_sex);
        et_age = (EditText) $(R.id.et_age);
        et_trade = (EditText) $(R.id.et_trade);
        et_company = (EditText) $(R.id.et_company);
        et_profession = (EditText) $(R.id.et_profession);
        et_signature = (EditText) $(R.id.et_signature);

        // The list view is built in code and set into the dialog once; later the pickers only swap
        // its contents.
        listView = new ListView(this);
        adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        alertDialog = new AlertDialog.Builder(this)
                .setCancelable(true)
                .setView(listView)
                .create();

    }

    /**
     * 初始化Toolbar
     */
    private void initToolBar() {
        Toolbar mToolbar = (Toolbar) $(R.id.toolbar);
        setSupportActionBar(mToolbar);
        tv_cancel = (TextView) $(R.id.tv_cancel);
        tv_complete = (TextView) $(R.id.tv_complete);
    }

    @Override
    protected void initEvent() {

        tv_cancel.setOnClickListener(this);
        tv_complete.setOnClickListener(this);
        ll_pic.setOnClickListener(this);
        // Tapping sex, age or industry opens the shared picker; nickname, company, profession and
        // signature have no click handling here.
        et_sex.setOnClickListener(this);
        et_age.setOnClickListener(this);
        et_trade.setOnClickListener(this);

    }

    @Override
    protected void initData() {

        // The token defaults to an empty string when none is stored and is sent with the update
        // request.
        token = SpUtils.getSp().read("token", "");

        sex = getResources().getStringArray(R.array.sex);
        age = getResources().getStringArray(R.array.age);
        industry = getResources().getStringArray(R.array.industry);

        // The caller must pass a LoginInfo under login_info; if it is missing, the next line
        // throws a NullPointerException.
        info = (LoginInfo) getIntent().getSerializableExtra("login_info");

        String url = info.getHeadUrl();

        if (!TextUtils.isEmpty(url)) {

            sdv_pic.setImageURI(url);

        }

        et_nickname.setText(info.getNickName());

        // Stored codes start at 1, so subtracting one gives the array index; for example, sex code
        // 2 selects sex[1]. A code of 0 or one past the array matches no index, and the field
        // stays empty.
        int sexCode = info.getSex() - 1;

        for (int i = 0; i < sex.length; i++) {

            if (sexCode == i) {
                et_sex.setText(sex[i]);
                break;
            }

        }

        int ageCode = info.getAge() - 1;

        for (int i = 0; i < age.length; i++) {

            if (ageCode == i) {
                et_age.setText(age[i]);
                break;
            }

        }

        int industryCode = info.getIndustry() - 1;

        for (int i = 0; i < industry.length; i++) {

            if (industryCode == i) {
                et_trade.setText(industry[i]);
                break;
            }

        }

        et_company.setText(info.getCompany());
        et_profession.setText(info.getOccupation());
        et_signature.setText(info.getSign());

        // Watchers are added only after the fields are filled, so the setText calls above leave
        // every flag false. Each flag is recomputed from scratch, so typing a field back to its
        // original text clears it again.
        et_nickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                editNickName = hasChanged(et_nickname, info.getNickName(), false);

            }
        });

        et_sex.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Compares with the label for the original code; if that code had no label, the
                // expected text is empty, so any picked label counts as a change.
                editSex = hasChanged(et_sex, info.getSex() - 1, sex, false);

            }
        });

        et_age.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                editAge = hasChanged(et_age, info.getAge() - 1, age, false);

            }
        });

        et_trade.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                editIndustry = hasChanged(et_trade, info.getIndustry() - 1, industry, false);

            }
        });

        et_company.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                editCompany = hasChanged(et_company, info.getCompany(), false);

            }
        });

        et_profession.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                editOccupation = hasChanged(et_profession, info.getOccupation(), false);

            }
        });

        et_signature.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                editSign = hasChanged(et_signature, info.getSign(), false);

            }
        });

    }

    /**
     * Text-field change test: true when the current text differs from the original string or when
     * edit is true. Every call here passes false, so only the comparison decides. A null original
     * always counts as changed, because equals(null) is false.
     */
    private boolean hasChanged(EditText editText, String str, boolean edit) {
        return !editText.getText().toString().equals(str) || edit;
    }

    /**
     * Picker-field change test: looks up the label at index code and compares it with the current
     * text. An out-of-range code leaves the expected label empty, so any non-empty text counts as
     * changed.
     */
    private boolean hasChanged(EditText editText, int code, String[] array, boolean edit) {

        String str = editText.getText().toString();

        String realStr = "";

        for (int i = 0; i < array.length; i++) {

            if (code == i) {
                realStr = array[i];
                break;
            }

        }

        return !str.equals(realStr) || edit;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.et_age:
                editAge();
                break;
            case R.id.et_sex:
                editSex();
                break;

            case R.id.et_trade:
                editTrade();
                break;

            case R.id.ll_pic:
                editPic();
                break;

            case R.id.tv_cancel:
                // Cancel closes the screen without sending anything and without setting a result.
                finish();
                break;

            case R.id.tv_complete:
                submit();
                break;
        }

    }

    /**
     * Loads the industry labels into the shared adapter and shows the dialog. A tap writes the
     * chosen label into the field, and that setText fires the field's watcher, which updates
     * editIndustry.
     */
    private void editTrade() {

        adapter.clear();
        adapter.addAll(industry);
        adapter.notifyDataSetChanged();
        alertDialog.show();
        // The listener is replaced on each open, so a tap always writes into the field whose
        // picker was opened last.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                et_trade.setText(industry[position]);
                alertDialog.dismiss();
            }

        });

    }

    /**
     * Same pattern as editTrade, using the age labels and et_age.
     */
    private void editAge() {

        adapter.clear();
        adapter.addAll(age);
        adapter.notifyDataSetChanged();
        alertDialog.show();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                et_age.setText(age[position]);
                alertDialog.dismiss();
            }

        });

    }

    /**
     * Same pattern as editTrade, using the sex labels and et_sex.
     */
    private void editSex() {

        adapter.clear();
        adapter.addAll(sex);
        adapter.notifyDataSetChanged();
        alertDialog.show();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                et_sex.setText(sex[position]);
                alertDialog.dismiss();
            }

        });

    }

    /**
     * Shows the camera/gallery choice; a click first starts the chosen action and then dismisses
     * the dialog.
     */
    private void editPic() {

        if (picDialog == null) {

            picDialog = new AlertDialog.Builder(this)
                    .setCancelable(true)
                    .setItems(pic, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            switch (which) {

                                case 0:
                                    takePhoto();
                                    break;

                                case 1:
                                    getAlbum();
                                    break;

                            }

                            picDialog.dismiss();

                        }
                    })
                    .create();

            // Gravity and animation are set once, right after creation, and stay in effect for
            // every later show of the reused dialog.
            Window window = picDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.bottom_animation);

        }

        picDialog.show();

    }

    /**
     * Opens the gallery with request code 1, which onActivityResult handles. If camera_permissions
     * are missing, it starts the permission request instead and does not open the gallery.
     */
    private void getAlbum() {

        if (mPermissionsChecker.lacksPermissions(camera_permissions)) {

            startPermissionsActivity(camera_permissions);

        } else {

            Intent i = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            i.setType("image/*");
            startActivityForResult(i, 1);

        }

    }

    /**
     * Uses request code 0. The camera writes to EXTRA_OUTPUT and returns no data, so the file is
     * kept in a field for onActivityResult; the chosen image changes only when the photo is taken. When external storage is not mounted, nothing
     * happens.
     */
    private void takePhoto() {

        if (mPermissionsChecker.lacksPermissions(camera_permissions)) {

            startPermissionsActivity(camera_permissions);

        } else {

            if (Environment.getExternalStorageState().equals(
                    android.os.Environment.MEDIA_MOUNTED)) {

                // Photos are written to a zhclient folder under the public DCIM directory, and the
                // folder is created when absent.
                File mediaStorageDir = new File(
                        Environment
                                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                        "zhclient");
                if (!mediaStorageDir.exists()) {
                    mediaStorageDir.mkdirs();
                }

                // The name comes from the current time in milliseconds, for example 123.jpg. If a
                // file with that name exists, it is deleted and recreated so the camera writes to
                // a fresh file.
                File file = new File(mediaStorageDir, System.currentTimeMillis()
                        + ".jpg");

                try {

                    if (file.exists()) {
                        file.delete();
                    }

                    file.createNewFile();

                } catch (Exception e) {

                    e.printStackTrace();

                }

                photoFile = file;
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));

                startActivityForResult(intent, 0);

            }

        }
    }

    /**
     * Both branches downscale the image into bit, record a display string in imgPath and show it.
     * A non-OK result changes nothing, so an earlier pick stays selected.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 0 && resultCode == RESULT_OK) {

            try {

                imageUri = Uri.fromFile(photoFile);
                bit = PicUtils.getSmallBitmap(this, imageUri);
                imgPath = "file://" + photoFile.getAbsolutePath();
                sdv_pic.setImageURI(imgPath);

            } catch (FileNotFoundException e) {

                e.printStackTrace();

            }

        }

        if (requestCode == 1 && resultCode == RESULT_OK) {

            try {

                imageUri = data.getData();
                bit = PicUtils.getSmallBitmap(this, imageUri);
                // The album returns a content URI, which is shown and stored as it is.
                imgPath = imageUri.toString();
                sdv_pic.setImageURI(imgPath);

            } catch (FileNotFoundException e) {

                e.printStackTrace();

            }

        }

        Log.i(TAG, "onActivityResult: " + imgPath);

    }

    /**
     * Maps a picker label back to its code: the index of the first equal label plus one. For
     * example, the third age label gives 3, and text matching no label gives 0.
     */
    private int getCode(EditText editText, String[] array) {

        String str = editText.getText().toString();
        int code = 0;

        for (int i = 0; i < array.length; i++) {

            if (str.equals(array[i])) {

                code = i + 1;
                break;

            }

        }

        return code;
    }

    /**
     * Collects one JSON entry per changed item and tags each with an editType: 1 avatar, 2
     * nickname, 3 sex, 4 age, 5 signature, 6 industry, 7 company, 8 occupation. Changed values are
     * also written into info so checkResult can return them. When nothing changed, it just
     * finishes without a request or a result.
     */
    private void submit() {
        JSONArray jsonArray = new JSONArray();

        boolean needSubmit = false;

        if (bit != null) {

            try {

                // headUrl becomes the local display string, and the caller receives that string
                // and the backup stores it.
                info.setHeadUrl(imgPath);

                // The avatar entry carries the image that PicUtils.bitmapToString encodes from
                // imageUri; if encoding throws, only this entry is skipped.
                jsonArray.put(toInputInfo(1, PicUtils.bitmapToString(this, imageUri)));

                needSubmit = true;

            } catch (FileNotFoundException e) {

                e.printStackTrace();

            }

        }

        if (editNickName) {

            info.setNickName(et_nickname.getText().toString());

            jsonArray.put(toInputInfo(2, et_nickname.getText().toString()));

            needSubmit = true;

        }

        if (editSex) {

            // info takes getCode's value, but join adds an entry only when a label matches; text
            // matching no label therefore sets code 0 in info and sends no entry.
            info.setSex(getCode(et_sex, sex));

            join(et_sex, sex, 3, jsonArray);

            needSubmit = true;

        }

        if (editAge) {

            info.setAge(getCode(et_age, age));

            join(et_age, age, 4, jsonArray);

            needSubmit = true;

        }

        if (editIndustry) {

            info.setIndustry(getCode(et_trade, industry));

            join(et_trade, industry, 6, jsonArray);

            needSubmit = true;

        }

        if (editCompany) {

            info.setCompany(et_company.getText().toString());

            jsonArray.put(toInputInfo(7, et_company.getText().toString()));

            needSubmit = true;

        }

        if (editOccupation) {

            info.setOccupation(et_profession.getText().toString());

            jsonArray.put(toInputInfo(8, et_profession.getText().toString()));

            needSubmit = true;

        }

        if (editSign) {

            info.setSign(et_signature.getText().toString());

            jsonArray.put(toInputInfo(5, et_signature.getText().toString()));

            needSubmit = true;

        }

        // The loading dialog stays up until checkResult dismisses it when the response arrives.
        if (needSubmit) {

            getDialog().show();

            Map<String, Object> map = new HashMap<>();

            map.put("token", token);

            map.put("info", jsonArray);

            SoapComm soapComm = new SoapComm();

            // The request carries the token and the entry array under the method name
            // editPersonalInfo with setdata, and the reply goes to checkResult through the Action1
            // callback.
            soapComm.soapQuest(soapComm.toInputData("editPersonalInfo", "setdata", map)
                    , new Action1<JSONObject>() {
                        @Override
                        public void call(JSONObject jsonObject) {
                            checkResult(jsonObject);
                        }
                    });

        } else {

            finish();

        }

    }

    /**
     * Adds a code entry for a picker field, with editData set to the label's 1-based index, the
     * same numbering getCode uses; text matching no label adds nothing.
     */
    private void join(EditText et, String[] array, int type, JSONArray jsonArray) {

        String str = et.getText().toString();

        for (int i = 0; i < array.length; i++) {

            if (str.equals(array[i])) {

                jsonArray.put(toInputInfo(type, i + 1));

                break;

            }

        }

    }

    /**
     * Builds one {editType, editData} object; a JSONException is only logged, and the object is
     * returned with whatever was put before it.
     */
    private JSONObject toInputInfo(int editType, Object editData) {

        JSONObject object = new JSONObject();

        try {
            object.put("editType", editType);
            object.put("editData", editData);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;

    }

    /**
     * Code 0 means success: the image caches are cleared when a new avatar was sent, the updated
     * info is saved under backup_data as a one-element JSON array, and info is returned with
     * RESULT_OK. Any other code shows the server's desc. A missing code or a JSON error is only
     * logged, and the screen stays open.
     */
    private void checkResult(JSONObject jsonObject) {

        getDialog().dismiss();

        try {

            int res = jsonObject.getInt("code");

            if (res == 0) {

                if (bit != null) {

                    Fresco.getImagePipeline().clearCaches();

                }

                JSONObject object = new JSONObject();

                object.put("token", info.getToken());
                object.put("AKEY", info.getAKEY());
                object.put("headUrl", info.getHeadUrl());
                object.put("nickName", info.getNickName());
                object.put("sex", info.getSex());
                object.put("age", info.getAge());
                object.put("sign", info.getSign());
                object.put("industry", info.getIndustry());
                object.put("company", info.getCompany());
                object.put("occupation", info.getOccupation());

                JSONArray jsonArray = new JSONArray();

                jsonArray.put(object);

                String data = jsonArray.toString();

                Log.i(TAG, "checkResult: " + data);

                Intent intent = new Intent();
                intent.putExtra("login_info", info);

                SpUtils.getSp().write("backup_data", data);
                setResult(RESULT_OK, intent);

                finish();

            } else {

                tips(jsonObject.getString("desc"));

            }

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles the avatar bitmap and nulls the field when the screen is destroyed.
        if (bit != null) {
            bit.recycle();
            bit = null;
        }
    }
}
