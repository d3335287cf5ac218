/*
 * Tests the parent's own profile screen ActUserInfo. It covers a nickname change made through
 * ActUserInfoNick, a portrait taken by camera, passed through crop and uploaded, and the portrait
 * opened full size. It also covers the refusals for an unchanged or empty nickname and for an
 * album pick that returns no image. MediaScan is registered under the MediaStore authority before
 * the camera flow, because that flow calls the provider with its output path. ok() is shared with
 * UserBabyTest to press a screen's confirm button.
 */
package com.elnotia.huaban.parent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.meldeto.ActCommonSingleImg;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

public class UserInfoTest extends AppTestBase {
    /** The host has no media store: the scan that starting the camera runs on its output file gives the file back. */
    public static class MediaScan extends ContentProvider {
        /**
         * Treats the path argument as a file path and answers with its file Uri under
         * Intent.EXTRA_STREAM, so the caller gets back the very file it wrote.
         */
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle b = new Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return b;
        }

        /**
         * Returning true marks the provider as loaded; the remaining operations are unused here
         * and return null or 0.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    static View ok(Activity a) {
        // The confirm button is the first child of the dlib header bar's right-hand container, on
        // both the nickname and the relation screens.
        return ((ViewGroup) a.findViewById(com.dm.dlib.R.id.lib_base_header_bar_right)).getChildAt(0);
    }

    private static IntentForResult chooseImage(ActUserInfo a, int source) {
        // source is R.id.cam or R.id.album in the portrait popup; the returned IntentForResult is
        // the picker or camera request the screen started.
        a.findViewById(R.id.item_potrait).performClick();
        a.pop.getContentView().findViewById(source).performClick();
        return shadowOf(a).getNextStartedActivityForResult();
    }

    @Test
    public void changesNicknameAndUploadsACroppedPortrait() throws Exception {
        // Must run before the screen starts, because the camera step calls this authority.
        Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
        login();
        // Built through a controller rather than start() so the test can pause and resume it
        // later.
        ActivityController<ActUserInfo> c = Robolectric.buildActivity(ActUserInfo.class).setup();
        ActUserInfo a = c.get();
        TextView nick = a.findViewById(R.id.nickname);
        assertEquals("乐乐妈妈", nick.getText().toString());
        a.findViewById(R.id.item_nickname).performClick();
        Intent i = next(a);
        // The nickname screen is started with the current nickname as its "nickname" extra.
        assertEquals("乐乐妈妈", i.getStringExtra("nickname"));
        ActUserInfoNick n = start(ActUserInfoNick.class, i);
        ((EditText) n.findViewById(R.id.txt)).setText("小林");
        ok(n).performClick();
        // The nickname screen finishes only after the server has accepted the change, so this wait
        // also orders the toast and server checks after it.
        waitFor(n::isFinishing);
        assertEquals("昵称修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("小林", serverData(Config.act_user_show).getJSONObject("user").getString("P_username"));
        // The label does not change while the screen stays resumed; the test relies on a pause and
        // resume making it re-read the user.
        c.pause().resume();
        assertEquals("小林", nick.getText().toString());

        // camera photo -> crop -> upload
        IntentForResult cam = chooseImage(a, R.id.cam);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
        byte[] png = Files.readAllBytes(Paths.get("stubs/apiserver/files/blue.png"));
        // Writes the PNG where the camera was told to save, as a camera app would.
        Files.write(Paths.get(((Uri) cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), png);
        // A successful camera result makes the screen start the system crop action for a result
        // instead of uploading straight away.
        shadowOf(a).receiveResult(cam.intent, Activity.RESULT_OK, null);
        IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        ShadowToast.reset();
        // The crop returns OK with no data, so the upload reads the output file, which still holds
        // the bytes written above.
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, null);
        assertEquals("上传完成", waitForToast());
        String photo = serverData(Config.act_user_show).getJSONObject("user").getString("P_photo");
        // Byte equality with the written PNG proves that the file passed unchanged through crop
        // and upload.
        assertArrayEquals(png, new URL(photo).openStream().readAllBytes());
        // MainContext's current user is updated after the upload reply, so the test polls for the
        // new URL.
        waitFor(() -> photo.equals(MainContext.getCurrentUser().P_photo));

        // Tapping the portrait opens ActCommonSingleImg with the uploaded URL as "image_url".
        a.findViewById(R.id.portrait).performClick();
        Intent big = next(a);
        assertEquals(ActCommonSingleImg.class.getName(), big.getComponent().getClassName());
        assertEquals(photo, big.getStringExtra("image_url"));
    }

    @Test
    public void refusesEmptyOrUnchangedNicknameAndAnEmptyPick() {
        login();
        ActUserInfoNick n = start(ActUserInfoNick.class,
                new Intent(RuntimeEnvironment.getApplication(), ActUserInfoNick.class).putExtra("nickname", "乐乐妈妈"));
        // Confirming the unchanged nickname is refused with the "same nickname" toast.
        ok(n).performClick();
        assertEquals("昵称相同", ShadowToast.getTextOfLatestToast());
        // The clear button empties the field; confirming then asks for a nickname, and the screen
        // must stay open.
        n.findViewById(R.id.clear).performClick();
        ok(n).performClick();
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        assertFalse(n.isFinishing());

        // the album returns without an image
        ActUserInfo a = start(ActUserInfo.class);
        // The album entry starts an ACTION_GET_CONTENT picker.
        IntentForResult pick = chooseImage(a, R.id.album);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // RESULT_OK with null data means no image came back: the screen shows a failure toast and
        // starts no crop.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, null);
        assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        // Neither refusal reached the server: the nickname and portrait are still the seeded ones.
        JSONObject u = serverData(Config.act_user_show).getJSONObject("user");
        assertEquals("乐乐妈妈", u.getString("P_username"));
        assertEquals(Config.server + "/files/purple.png", u.getString("P_photo"));
    }
}
