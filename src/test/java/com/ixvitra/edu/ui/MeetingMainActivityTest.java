/*
 * Robolectric tests of the live classroom screen for lesson s1104. Before each test the student
 * logs in, and a second TRTC and IM client joins the same room and group as teacher t2001. That
 * client records in seen everything from the student it can observe: entries, streams, chat
 * messages and commands. Tests open the room the way the app does, either from a today card or
 * through LiveRoomManager.enterLiveRoom. They then work the student's controls and wait for seen,
 * or send teacher commands as custom IM messages and check the screen. leave tears down the
 * activity first, then the student's meeting, then the teacher's room and group, so the next test
 * starts with an empty room.
 */
package com.ixvitra.edu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvitra.edu.LiveRoomManager;
import com.ixvitra.edu.R;
import com.ixvitra.edu.AppScreens;
import com.ixvitra.edu.baselib.image.ImageDetialActivity;
import com.ixvitra.edu.ui.activity.H5MainActivity;
import com.ixvitra.edu.ui.activity.MainActivity;
import com.ixvitra.livecourse.model.TRTCMeeting;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The live class of lesson s1104 (live now), with a second TRTC/IM client acting as its teacher t2001. */
public class MeetingMainActivityTest extends AppScreens {
    /**
     * Used both as the TRTC room id and as the IM group id.
     */
    private static final String ROOM = "s1104";

    /**
     * Teacher-side clients separate from the student's, so both ends of the class run inside one
     * test.
     */
    private final TRTCCloud teacherRtc = TRTCCloud.create();
    private final V2TIMManager teacherIm = V2TIMManager.createClient();
    /** What the teacher saw: "in/out id", "audio/video id on", "text ...", "image url", commands. */
    private final List<String> seen = new ArrayList<>();
    /**
     * Passed to enterLiveRoom as the room's teacher ids; mutable so screenSharedWithoutTeacherIds
     * can empty it before entering.
     */
    private final ArrayList<String> teacherIds = new ArrayList<>(Arrays.asList("t2001", "t2002"));
    /**
     * Set whenever a test opens the room so leave can tear it down; reset to null by a test that
     * destroys it itself, to avoid a second destroy.
     */
    private ActivityController<MeetingMainActivity> controller;

    @Before
    public void teacherInClass() {
        login("13800138000", "abc123");
        // Room events are recorded as "in id", "out id", "video id true/false" and "audio id
        // true/false", the exact strings the tests wait on.
        teacherRtc.setListener(new TRTCCloudListener() {
            @Override
            public void onRemoteUserEnterRoom(String userId) {
                seen.add("in " + userId);
            }

            @Override
            public void onRemoteUserLeaveRoom(String userId, int reason) {
                seen.add("out " + userId);
            }

            @Override
            public void onUserVideoAvailable(String userId, boolean available) {
                seen.add("video " + userId + " " + available);
            }

            @Override
            public void onUserAudioAvailable(String userId, boolean available) {
                seen.add("audio " + userId + " " + available);
            }
        });
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        params.userId = "t2001";
        params.strRoomId = ROOM;
        teacherRtc.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
        // The teacher publishes video, so the student's room has a teacher stream to show.
        teacherRtc.startLocalPreview(true, null);
        teacherIm.login("t2001", "", null);
        V2TIMUserFullInfo info = new V2TIMUserFullInfo();
        // This nickname is what the student's screen shows as the teacher's name and as the sender
        // of the teacher's chat messages.
        info.setNickname("王悦");
        teacherIm.setSelfInfo(info, null);
        teacherIm.joinGroup(ROOM, "", null);
        teacherIm.setAdvancedMsgListener(new V2TIMAdvancedMsgListener() {
            @Override
            public void onRecvNewMessage(V2TIMMessage msg) {
                // Text and image messages are recorded with a prefix; any other message is a
                // custom command, recorded by its description alone, for example HANDS_UP.
                if (msg.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
                    seen.add("text " + msg.getText());
                } else if (msg.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE) {
                    seen.add("image " + msg.getImageUrl());
                } else {
                    seen.add(msg.getCustomDescription());
                }
            }
        });
        // Each test starts on wifi, so entering asks nothing unless a test switches to mobile
        // data.
        setNetwork(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void leave() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // The student's meeting is a shared instance that outlives the activity, so it is left
        // explicitly.
        TRTCMeeting.sharedInstance(RuntimeEnvironment.getApplication()).leaveMeeting(null);
        teacherRtc.exitRoom();
        teacherIm.quitGroup(ROOM, null);
        teacherIm.logout(null);
        // A condition that is already true only lets queued exit and logout work run before the
        // next test.
        waitUntil(() -> true);
    }

    @Test
    public void liveCardEntersClassWithTeacherAndLeaves() throws Exception {
        MainActivity main = launch(MainActivity.class);
        ViewGroup cards = main.findViewById(R.id.layout_today_course);
        // The card view appears once today's courses have loaded, so it is polled.
        waitUntil(() -> cards.findViewById(R.id.view_content) != null);
        cards.findViewById(R.id.view_content).performClick();
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        controller = Robolectric.buildActivity(MeetingMainActivity.class, started(main)).setup();
        MeetingMainActivity room = controller.get();
        // The student is in class once the teacher's client sees user 10001 enter the room.
        waitUntil(() -> seen.contains("in 10001"));

        TextView teacherName = room.findViewById(R.id.memberview_teacher).findViewById(R.id.tv_real_name);
        waitUntil(() -> "王悦".contentEquals(teacherName.getText()));
        // Child 1 of the head bar shows the lesson name passed in, and child 2 a mm:ss class
        // timer.
        assertEquals("对数函数", text(room.findViewById(R.id.view_meeting_head_bar), 1));
        Thread.sleep(1100);
        // Real time and the main looper both advance by about a second, so the timer reads between
        // 00:01 and 00:09 whichever clock drives it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(text(room.findViewById(R.id.view_meeting_head_bar), 2).matches("00:0[1-9]"));

        room.onBackPressed();
        // Back asks for confirmation, and the positive button leaves the room; the teacher then
        // sees the student go out.
        dialogButton("确认退出教室?", DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> seen.contains("out 10001"));
        assertTrue(room.isFinishing());

        controller.pause().stop().destroy();
        controller = null;
        // The private receiver map of LocalBroadcastManager is read by reflection to check that
        // the destroyed room unregistered every receiver.
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        receivers.setAccessible(true);
        assertTrue(((Map<?, ?>) receivers.get(LocalBroadcastManager.getInstance(room))).isEmpty());
    }

    @Test
    public void chatTextAndImagesBothWays() throws Exception {
        MeetingMainActivity room = enter();
        openChat(room);
        EditText input = room.findViewById(R.id.edt_input);
        assertTrue(input.isShown());

        input.setText("老师好");
        // The keyboard's send action sends the text and clears the input.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitUntil(() -> seen.contains("text 老师好"));
        teacherIm.sendMessage(V2TIMMessage.createTextMessage("同学们好"), null, ROOM, null);
        RecyclerView list = room.findViewById(R.id.rv_message_list);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("", input.getText().toString());
        // The student's own messages show 我 as sender; the teacher's show the teacher's nickname.
        assertEquals(Arrays.asList("我", "老师好", "王悦", "同学们好"),
                Arrays.asList(rowText(list, 0, R.id.tv_sender_name), rowText(list, 0, R.id.tv_text_content),
                        rowText(list, 1, R.id.tv_sender_name), rowText(list, 1, R.id.tv_text_content)));

        room.findViewById(R.id.btn_select_img).performClick();
        Intent picker = shadowOf(room).getNextStartedActivityForResult().intent;
        // The picker is answered directly with a file URI of the generated PNG.
        shadowOf(room).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png())));
        waitUntil(() -> seen.stream().anyMatch(s -> s.startsWith("image " + server.baseUrl())));
        // substring(6) drops the six characters of the "image " prefix, leaving the uploaded URL.
        String url = seen.stream().filter(s -> s.startsWith("image ")).findFirst().get().substring(6);
        assertTrue(url.contains("files/upload/"));
        teacherIm.sendMessage(V2TIMMessage.createImageMessage(url), null, ROOM, null);
        waitUntil(() -> list.getAdapter().getItemCount() == 4);
        // Row 2 is the student's uploaded image, which shows no retry button.
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.btn_retry).getVisibility());

        row(list, 3).findViewById(R.id.tv_image_content).performClick();
        // Tapping the teacher's image in row 3 opens the image viewer.
        Intent viewer = started(room);
        assertEquals(ImageDetialActivity.class.getName(), viewer.getComponent().getClassName());
        launch(ImageDetialActivity.class, viewer);
    }

    @Test
    public void controlsAndTeacherCommands() {
        MeetingMainActivity room = enter();
        // The audio and video buttons publish the student's streams, and the teacher sees both
        // turn on.
        room.findViewById(R.id.img_audio).performClick();
        room.findViewById(R.id.img_video).performClick();
        room.findViewById(R.id.img_switch_camera).performClick();
        waitUntil(() -> seen.containsAll(Arrays.asList("audio 10001 true", "video 10001 true")));
        room.findViewById(R.id.img_member).performClick();
        assertTrue(room.findViewById(R.id.view_remote_user).isShown());
        // Two members: the student and the teacher.
        assertEquals("成员(2)", ((TextView) room.findViewById(R.id.img_member)).getText().toString());

        // A room-wide DISABLE_VOICE turns the student's microphone off and shows a toast.
        command(null, "DISABLE_VOICE");
        waitUntil(() -> seen.contains("audio 10001 false"));
        assertEquals("老师已开启静音", toast());
        room.findViewById(R.id.img_hand).performClick();
        waitUntil(() -> seen.contains("HANDS_UP"));

        room.findViewById(R.id.img_share).performClick();
        // The share menu is a popup; choosing the camera sends an apply command, and the teacher's
        // accept makes the student announce the share.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_share_camera).performClick();
        waitUntil(() -> seen.contains("APPLY_SHARE_CAMERA"));
        command("10001", "ACCEPT_SHARE_CAMERA");
        waitUntil(() -> seen.contains("NOTIFY_SHARE_CAMERA"));
        assertEquals("停止共享", ((TextView) room.findViewById(R.id.img_share)).getText().toString());
        command("10001", "CLOSE_SHARE");
        waitUntil(() -> seen.contains("NOTIFY_CLOSE_SHARE"));

        // CLASS_IS_OVER makes the student leave and show the course-over view, whose comment
        // button opens the evaluation page and finishes the room.
        command(null, "CLASS_IS_OVER");
        waitUntil(() -> seen.contains("out 10001"));
        assertTrue(room.findViewById(R.id.courseOverView).isShown());
        room.findViewById(R.id.btn_course_over_comment).performClick();
        assertEquals(H5MainActivity.class.getName(), started(room).getComponent().getClassName());
        assertTrue(room.isFinishing());
    }

    @Test
    public void mobileDataAsksBeforeEntering() {
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        enterLiveRoom();
        // On mobile data a confirmation dialog appears; the negative button is the one that still
        // enters, since the teacher then sees the student.
        dialogButton("非wifi环境下观看直播会耗费很多流量，是否确认观看？", DialogInterface.BUTTON_NEGATIVE);
        waitUntil(() -> seen.contains("in 10001"));
    }

    @Test
    public void failedImageUploadIsRetried() throws Exception {
        MeetingMainActivity room = enter();
        openChat(room);
        File png = png();
        File moved = new File(png.getPath() + ".away");
        // Moving the PNG away makes the first upload fail so the row shows retry; moving it back
        // before the retry click lets the upload succeed.
        assertTrue(png.renameTo(moved));
        room.findViewById(R.id.btn_select_img).performClick();
        shadowOf(room).receiveResult(shadowOf(room).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));
        RecyclerView list = room.findViewById(R.id.rv_message_list);
        waitUntil(() -> row(list, 0).findViewById(R.id.btn_retry).isShown());
        teacherIm.sendMessage(V2TIMMessage.createImageMessage(server.baseUrl() + "files/img/teacher_t2001.png"), null, ROOM, null);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, 0);
        // One holder is bound first to the failed row and then to the teacher's row, so binding
        // must hide retry again rather than keep it from the previous row.
        adapter.bindViewHolder(holder, 1);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.btn_retry).getVisibility());

        assertTrue(moved.renameTo(png));
        row(list, 0).findViewById(R.id.btn_retry).performClick();
        waitUntil(() -> seen.stream().anyMatch(s -> s.startsWith("image ")));
        waitUntil(() -> !row(list, 0).findViewById(R.id.btn_retry).isShown());
    }

    @Test
    public void mutedStudentSpeaksOnlyAfterTheTeacherAgrees() {
        MeetingMainActivity room = enter();
        command(null, "DISABLE_VOICE");
        room.findViewById(R.id.img_audio).performClick();
        // While the teacher has muted the room, unmuting is refused with a dialog and the
        // microphone stays off.
        dialogButton("无法开启麦克风，导师不允许学生自我解除静音", DialogInterface.BUTTON_POSITIVE);
        room.findViewById(R.id.img_hand).performClick();
        waitUntil(() -> seen.contains("HANDS_UP"));
        // Raising a hand alone must not open the microphone.
        assertTrue(!seen.contains("audio 10001 true"));

        // ACCEPT_HANDS_UP sent to this student opens the microphone and shows a confirming dialog.
        command("10001", "ACCEPT_HANDS_UP");
        waitUntil(() -> seen.contains("audio 10001 true"));
        dialogButton("导师已同意您的发言请求，您的麦克风已打开", DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void screenIsSharedAfterTheTeacherAccepts() {
        // Overlay permission is granted first so screen sharing can start.
        ShadowSettings.setCanDrawOverlays(true);
        MeetingMainActivity room = enter();
        room.findViewById(R.id.img_share).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_share_screen).performClick();
        waitUntil(() -> seen.contains("APPLY_SHARE_SCREEN"));
        command("10001", "ACCEPT_SHARE_SCREEN");
        // After the accept, the student announces the screen orientation and publishes video.
        waitUntil(() -> seen.containsAll(Arrays.asList("DEVICE_SCREEN_VERTICAL", "video 10001 true")));

        // A second tap on share stops it: the close notice goes out, video turns off and the label
        // returns to 共享.
        room.findViewById(R.id.img_share).performClick();
        waitUntil(() -> seen.containsAll(Arrays.asList("NOTIFY_CLOSE_SHARE", "video 10001 false")));
        assertEquals("共享", ((TextView) room.findViewById(R.id.img_share)).getText().toString());
    }

    @Test
    public void screenSharedWithoutTeacherIds() {
        ShadowSettings.setCanDrawOverlays(true);
        // With no teacher ids, an accept command must still start the share.
        teacherIds.clear();
        MeetingMainActivity room = enter();
        command("10001", "ACCEPT_SHARE_SCREEN");
        waitUntil(() -> seen.contains("video 10001 true"));
        assertEquals("停止共享", ((TextView) room.findViewById(R.id.img_share)).getText().toString());
    }

    @Test
    public void streamsOfUsersOutsideTheMemberListAreSafe() {
        MeetingMainActivity room = enter();
        // Once the teacher leaves, only the student is counted as a member.
        teacherRtc.exitRoom();
        TextView members = room.findViewById(R.id.img_member);
        waitUntil(() -> "成员(1)".contentEquals(members.getText()));
        command(null, "NOTIFY_SHARE_CAMERA");

        // A stream from a user id that is not in the member list must neither break the screen nor
        // change the member count.
        TRTCCloud desk = TRTCCloud.create();
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        params.userId = "s3003_sub";
        params.strRoomId = ROOM;
        desk.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
        desk.startLocalPreview(true, null);
        waitUntil(() -> true);
        desk.exitRoom();
        assertEquals("成员(1)", members.getText().toString());
    }

    @Test
    public void closedRoomLeadsBackHome() {
        MeetingMainActivity room = enter();
        // Dismissing the IM group closes the class: the student shows the course-over view and
        // leaves the room.
        teacherIm.dismissGroup(ROOM, null);
        waitUntil(() -> room.findViewById(R.id.courseOverView).isShown());
        waitUntil(() -> seen.contains("out 10001"));

        room.findViewById(R.id.btn_back_main_pager).performClick();
        Intent home = started(room);
        // The home intent is resolved through the package manager, so the check holds whether it
        // names MainActivity by component or reaches it by action.
        assertEquals(MainActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(home, 0).activityInfo.name);
        assertTrue(room.isFinishing());
    }

    /** Opens the class as a live lesson row does, and waits until the teacher sees the student. */
    private MeetingMainActivity enter() {
        MeetingMainActivity room = enterLiveRoom();
        waitUntil(() -> seen.contains("in 10001"));
        return room;
    }

    private MeetingMainActivity enterLiveRoom() {
        // A bare set-up Activity is enough as the caller; only the intent it starts is used.
        Activity lessons = Robolectric.buildActivity(Activity.class).setup().get();
        // Room id, lesson name shown in the head bar, teacher ids, and an evaluation page on the
        // test server.
        LiveRoomManager.enterLiveRoom(lessons, ROOM, "对数函数", teacherIds,
                server.baseUrl() + "pages/evaluate.html", null);
        waitUntil(() -> shadowOf(lessons).peekNextStartedActivity() != null);
        controller = Robolectric.buildActivity(MeetingMainActivity.class, started(lessons)).setup();
        return controller.get();
    }

    private static void openChat(MeetingMainActivity room) throws Exception {
        // The chat panel opens from the message button inside the more popup.
        room.findViewById(R.id.img_more).performClick();
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        more.getContentView().findViewById(R.id.img_message).performClick();
        // FileProvider keeps the roots of the first run's storage; each test has storage of its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** The teacher's command to the room, or to one student. */
    private void command(String to, String cmd) {
        // The room id goes as the custom data and the command as its description, which the
        // teacher's listener records.
        V2TIMMessage msg = V2TIMMessage.createCustomMessage(ROOM.getBytes(StandardCharsets.UTF_8), cmd);
        // With a user id the command goes one-to-one and the group id is null; without one it goes
        // to the room's group.
        teacherIm.sendMessage(msg, to, to == null ? ROOM : null, null);
        waitUntil(() -> true);
    }

    /** Taps a button of the dialog showing, after checking its title or message. */
    private static void dialogButton(String text, int which) {
        // Only the latest dialog is checked, so call this while the expected dialog is the most
        // recent one.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        TextView message = dialog.findViewById(android.R.id.message);
        // Either the title or the message may hold the text, depending on the dialog.
        assertTrue(text.contentEquals(title.getText()) || text.contentEquals(message.getText()));
        dialog.getButton(which).performClick();
    }

    private static String text(View bar, int index) {
        return ((TextView) ((ViewGroup) bar).getChildAt(index)).getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        // Scrolls to the row and lays the list out at 720 by 4000 so its holder exists;
        // findViewHolderForAdapterPosition returns null for rows not laid out.
        list.scrollToPosition(position);
        list.measure(0, 0);
        list.layout(0, 0, 720, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    private static File png() throws Exception {
        // Rewritten at the same cache path on every call, so failedImageUploadIsRetried can rename
        // it away and back.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "board.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8 by 8 solid-colour bitmap, enough to make a valid PNG.
            Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(0xE0, 0x90, 0x30));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static void setNetwork(int type) {
        // Replaces the active network reported by the connectivity manager with a connected one of
        // the given type.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
    }
}
