/*
 * Checks how the codec screens turn the order and switches of their rows into stored priorities,
 * and that the next call's SDP offer follows them. The lists are reached from the login screen
 * through Settings. Rows are moved with drag, which drives a DragHelperCallback around the list's
 * adapter, and every result is read back from the phone configuration through priority. In both
 * tests an enabled row gets 250 minus its row index, and a switched-off codec gets 0.
 */
package kr.dorretix;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sip.message.Request;

import kr.dorretix.activity.CallActivity;
import kr.dorretix.activity.CodecsActivity;
import kr.dorretix.activity.LoginActivity;
import kr.dorretix.activity.MainActivity;
import kr.dorretix.activity.SettingsActivity;
import kr.dorretix.adapter.CodecsAdapter;
import kr.dorretix.service.EventHandlerService;
import kr.dorretix.util.DragHelperCallback;

import org.junit.Test;
import org.welrivel.sdk.AbtoPhoneCfg;
import org.welrivel.utils.codec.Codec;

import static org.junit.Assert.assertEquals;

/**
 * The codecs, and the rule that gives them their priorities from the order of the rows.
 */
public class CodecsTest extends AppTestBase {

    @Test
    public void theListsShowThePrioritiesAndASwitchOrADragChangesTheNextCall() throws Exception {
        FarEnd callee = farEnd("1002");
        // The first login wrote the first-launch priorities; back on the login screen after it.
        MainActivity main = login("1001");
        openDrawer(main);
        // Unregistering leads back to the login screen, from which the settings and codec lists
        // are reached.
        click(main.findViewById(R.id.tv_unregister));
        LoginActivity login = start(nextActivity(LoginActivity.class));

        RecyclerView video = codecs(login, R.id.tv_video_codecs);
        assertEquals(Arrays.asList("H263-1998/90000", "H264/90000", "VP8/90000"), titles(video));
        RecyclerView audio = codecs(login, R.id.tv_audio_codecs);
        assertEquals(Arrays.asList("PCMU/8000", "PCMA/8000", "G729/8000", "GSM/8000", "SILK/12000", "SILK/24000", "G723/8000"), titles(audio));
        click(row(audio, 0).findViewById(R.id.switch_codec));
        assertEquals(0, priority(Codec.PCMU));
        click(row(audio, 0).findViewById(R.id.switch_codec));
        // Switching the top row off stores 0; switching it on again gives 250, the value for row
        // 0.
        assertEquals(250, priority(Codec.PCMU));
        click(row(audio, 1).findViewById(R.id.switch_codec));
        assertEquals(0, priority(Codec.PCMA));
        // G729 moves from row 2 to row 0 and pushes PCMU to row 1: 250 - 0 = 250 for G729, 250 - 1
        // = 249 for PCMU, while PCMA stays 0 because it is off.
        drag(audio, 2, 0);
        assertEquals(250, priority(Codec.G729));
        assertEquals(249, priority(Codec.PCMU));

        click(login.findViewById(R.id.b_register));
        Intent next = nextActivity(MainActivity.class);
        // The event handler service is started here, before the main screen.
        startService(EventHandlerService.class);
        main = start(next);
        idle();
        type(main, R.id.et_dial_number, "1002");
        click(main.findViewById(R.id.rl_audio_call));
        start(nextActivity(CallActivity.class));
        String offer = FarEnd.body(callee.await(Request.INVITE));
        // Only the first line of the audio media section is compared; its port and payload list
        // must match exactly, and this list reflects the switches and drag above.
        assertEquals("m=audio 4000 RTP/AVP 18 0 3 103 104 4", offer.substring(offer.indexOf("m=audio")).split("\r\n")[0]);
        callee.reject(486);
    }

    @Test
    public void enabledRowsTakeTheirPlaceInTheOrderAndDisabledOnesStayOff() {
        // PCMU, G729 and GSM on, the others off.
        for (Codec codec : Codec.values()) config().setCodecPriority(codec, (short) 0);
        config().setCodecPriority(Codec.PCMU, (short) 250);
        config().setCodecPriority(Codec.G729, (short) 200);
        config().setCodecPriority(Codec.GSM, (short) 100);
        LoginActivity login = launch();
        RecyclerView audio = codecs(login, R.id.tv_audio_codecs);
        // Enabled rows come first by falling priority, then the switched-off ones.
        assertEquals(Arrays.asList("PCMU/8000", "G729/8000", "GSM/8000", "PCMA/8000", "SILK/12000", "SILK/24000", "G723/8000"), titles(audio));

        drag(audio, 0, 2);
        // PCMU goes below GSM, then the switched-off G723 is lifted from the last row to row 1;
        // the enabled rows take 250 minus their index, G729 250, GSM 248, PCMU 247, while G723 and
        // PCMA stay 0.
        drag(audio, 6, 1);
        // G729, G723, GSM, PCMU, PCMA, ...
        assertEquals(Arrays.asList(250, 0, 248, 247, 0), Arrays.asList(priority(Codec.G729), priority(Codec.G723),
                priority(Codec.GSM), priority(Codec.PCMU), priority(Codec.PCMA)));
        // Switched on where it now stands.
        click(row(audio, 1).findViewById(R.id.switch_codec));
        // Switched on at row 1, G723 takes 250 - 1 = 249.
        assertEquals(249, priority(Codec.G723));
        // Reopened, the list shows the four enabled codecs by priority, then the switched-off
        // ones.
        assertEquals(Arrays.asList("G729/8000", "G723/8000", "GSM/8000", "PCMU/8000", "PCMA/8000", "SILK/12000", "SILK/24000"),
                titles(codecs(login, R.id.tv_audio_codecs)));
    }

    /**
     * Settings from the login screen, then one of its codec lists.
     */
    private RecyclerView codecs(LoginActivity login, int list) {
        click(login.findViewById(R.id.button_settings));
        SettingsActivity settings = start(nextActivity(SettingsActivity.class));
        click(settings.findViewById(list));
        CodecsActivity codecs = start(nextActivity(CodecsActivity.class));
        return codecs.findViewById(R.id.rv_codecs);
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) row(list, i).findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    /**
     * Drags a row one place at a time and drops it, reported to the list's callback as ItemTouchHelper
     * reports a long-press drag.
     */
    private static void drag(RecyclerView list, int from, int to) {
        DragHelperCallback callback = new DragHelperCallback((CodecsAdapter) list.getAdapter());
        callback.onSelectedChanged(list.findViewHolderForAdapterPosition(from), ItemTouchHelper.ACTION_STATE_DRAG);
        // step is +1 or -1 by direction, and each onMove reports one neighbouring pair:
        // drag(audio, 2, 0) reports 2 to 1, then 1 to 0.
        for (int at = from, step = Integer.signum(to - from); at != to; at += step) {
            row(list, at);
            row(list, at + step);
            callback.onMove(list, list.findViewHolderForAdapterPosition(at), list.findViewHolderForAdapterPosition(at + step));
        }
        callback.onSelectedChanged(null, ItemTouchHelper.ACTION_STATE_IDLE);
        idle();
    }

    private AbtoPhoneCfg config() {
        return app.getAbtoPhone().getConfig();
    }

    private int priority(Codec codec) {
        // Reads the priority for the current codec type with -1 as the default, so a codec with no
        // stored priority reads -1, apart from the 0 of a switched-off one.
        return config().getCodecPriority(codec, config().getCodecType(), (short) -1);
    }
}
