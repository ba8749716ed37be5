/*
 * First step of sharing a device: the user types an account or picks a phone number from contacts.
 * A non-empty value goes to AddShareAccountStep2Activity as the "account" extra. Picking needs
 * READ_CONTACTS; without it, checkPermission requests it with code 0, and
 * onRequestPermissionsResult starts the picker once the permission is granted. The picker returns
 * to onActivityResult under PICKNUMBER. There getPhoneContacts reads the number, selectNumber
 * strips non-digits and the result fills the text field.
 */
package com.rendalin.lingtong.ui.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.ui.view.TitleBarView;

import io.vov.vitamio.R;

@ContentView(com.fenlezo.zhihuihezi.R.layout.activity_add_share_account)
public class AddShareAccountActivity extends com.rendalin.lingtong.ui.activity.TitleViewActivity {
    @ViewInject(com.fenlezo.zhihuihezi.R.id.device_logo)
    private ImageView deviceLogo;
    @ViewInject(com.fenlezo.zhihuihezi.R.id.account_text)
    private EditText accountText;
    @ViewInject(com.fenlezo.zhihuihezi.R.id.title_view)
    private TitleBarView titleView;
    /**
     * Request code that ties the contact picker's result back to onActivityResult.
     */
    private static final int PICKNUMBER = 1000;

    @Override
    public void init() {
        initTitle();
        initView();
    }

    private void initTitle() {
        initTitleView();
        setCenterViewContent(getResources().getString(com.fenlezo.zhihuihezi.R.string.add_share_account));
        initLeftBackView(null);
    }

    private void initView() {
        deviceLogo.setBackground(getResources().getDrawable(com.fenlezo.zhihuihezi.R.drawable.ic_launcher));
    }

    @OnClick({com.fenlezo.zhihuihezi.R.id.add_new_share_account, com.fenlezo.zhihuihezi.R.id.addressbook})
    private void onClick(View view) {
        switch (view.getId()) {
            case com.fenlezo.zhihuihezi.R.id.add_new_share_account:
                nextStep();
                break;
            case com.fenlezo.zhihuihezi.R.id.addressbook:
                // With the permission already granted the phone picker opens at once; otherwise it
                // is opened later from onRequestPermissionsResult.
                if (PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                    startActivityForResult(intent, PICKNUMBER);
                }else {
                    checkPermission();
                }
                break;
            default:
                break;
        }

    }

    private void nextStep() {
        // Empty input is ignored. Typed text is passed as-is, so it keeps spaces or symbols that a
        // picked number would have had stripped.
        if (null != accountText.getText() && !accountText.getText().toString().isEmpty()) {
            startActivity(new Intent(this, AddShareAccountStep2Activity.class).putExtra("account", accountText.getText().toString()));
        }
    }

    /**
     * 通讯录选择之后，去掉号码中的非数字字符
     */
    private String selectNumber(String number) {
            // Keeps digits only; for example "(010) 555-12" becomes "01055512". Null is returned
            // unchanged, and the caller then shows empty text.
            return number != null ? number.replaceAll("[^0-9]", "") : number;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick that carries data is handled; a cancelled pick leaves the field
        // as it was.
        if (requestCode == PICKNUMBER && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            String[] contact = getPhoneContacts(uri);
            if (contact != null) {
                String olentel = contact[1];
                String newstr = selectNumber(olentel);
                accountText.setText(newstr == null ? "" : newstr);
                // Moves the cursor to the end of the inserted number.
                accountText.setSelection(accountText.getText().length());
            }
        }

    }

    /**
     * 得到手机通讯录联系人信息
     */
    private String[] getPhoneContacts(Uri uri) {
        // Only index 1, the number, is filled; index 0 stays null, and callers read index 1 only.
        String[] contact = new String[2];
        // 得到ContentResolver对象
        ContentResolver cr = getContentResolver();
        // 取得电话本中开始一项的光标
        Cursor cursor = cr.query(uri, null, null, null, null);
        try {
            // A null or empty cursor returns null, which onActivityResult treats as no selection;
            // the finally block still closes the cursor on that path.
            if (cursor != null && cursor.moveToFirst()) {

                // 取得电话号码
                contact[1] = cursor
                        .getString(cursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                Log.i("contactsnumber", contact[1]);
            } else {
                return null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contact;
    }

    /**
     *检查/申请 通讯录权限
     */
    private void checkPermission() {
        // Below API 23 nothing is requested, because runtime permissions did not exist there.
        if (Build.VERSION.SDK_INT >= 23 && PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS},
                    0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:
                // Code 0 matches the request made in checkPermission. An empty grant array, such
                // as from an interrupted request, counts as denied and shows the failure toast.
                if(grantResults.length > 0 &&grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                    startActivityForResult(intent, PICKNUMBER);
                }else {
                    Toast.makeText(this,"获取联系人权限失败",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
