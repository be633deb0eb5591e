package com.dorsara.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsara.assistlib.common.SharedPreferencesCompat;
import com.dorsara.assistlib.container.ContainerActivity;
import com.dorsara.assistlib.container.RootFragment;
import com.dorsara.mobile.R;
import com.dorsara.mobile.base.GammApplication;
import com.dorsara.mobile.sqlmodel.SelectedZoneBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** The account screens behind the tabs: messages, trusteeship lists and the offline history. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AccountScreensTest {

    @Test
    public void theMessageListShowsTheSystemMessagesAndMarksThemRead() throws Exception {
        Application app = StartTest.appWithToken();
        StartTest.startWithAccount(app);
        StartTest.backend.addSystemMessage("停机维护");
        RootFragment messages = StartTest.open(app, "gamm://messagelist");
        RecyclerView list = messages.getView().findViewById(R.id.gammMessageRecycleView);
        StartTest.await(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        TextView title = list.getChildAt(0).findViewById(R.id.gammMessageItemTitle);
        assertEquals("停机维护", title.getText().toString());
        assertTrue(SharedPreferencesCompat.INSTANCE.getInt(app, GammApplication.Companion.getMaxReadMessageIdKey(), 0) > 0);
    }

    @Test
    public void anAccountIsEntrustedToAFriendAndTheTrustIsDroppedAgain() throws Exception {
        Application app = StartTest.appWithToken();
        StartTest.startWithAccount(app);
        RootFragment deposits = StartTest.open(app, "gamm://depositlist");
        RecyclerView list = deposits.getView().findViewById(R.id.gammDepositRecycleView);
        StartTest.await(() -> list.getChildCount() > 1);
        list.getChildAt(0).findViewById(R.id.gammDepositAdd).performClick();
        Intent add = shadowOf(app).getNextStartedActivity();
        ContainerActivity addHost = Robolectric.buildActivity(ContainerActivity.class, add).setup().get();
        addHost.<EditText>findViewById(R.id.gammDepositAddNewEdit).setText("friend2");
        addHost.findViewById(R.id.gammDepositAddNewDone).performClick();
        StartTest.await(addHost::isFinishing);
        assertEquals("friend2", StartTest.backend.trusteeships().get(0).get("to_account"));
        assertEquals("1001", StartTest.backend.trusteeships().get(0).get("from_uid"));

        RootFragment again = StartTest.open(app, "gamm://depositlist");
        RecyclerView reloaded = again.getView().findViewById(R.id.gammDepositRecycleView);
        StartTest.await(() -> reloaded.getChildCount() > 1
                && reloaded.getChildAt(0).<RecyclerView>findViewById(R.id.gammDepositTrusteeshipListView).getChildCount() > 0);
        RecyclerView given = reloaded.getChildAt(0).findViewById(R.id.gammDepositTrusteeshipListView);
        given.getChildAt(0).findViewById(R.id.gammDepositSendCancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gammCommonConfirm).performClick();
        StartTest.await(() -> StartTest.backend.trusteeships().isEmpty());
        assertTrue(StartTest.backend.trusteeships().isEmpty());
    }

    @Test
    public void aTrusteeshipOfferedToTheAccountIsAccepted() throws Exception {
        Application app = StartTest.appWithToken();
        String deviceId = StartTest.startWithAccount(app);
        java.util.Map<String, Object> offer = new java.util.HashMap<>();
        offer.put("id", 900);
        offer.put("from_uid", "2002");
        offer.put("from_account", "friend2");
        offer.put("from_device", deviceId);
        offer.put("to_account", "player1");
        offer.put("status", "created");
        offer.put("icon", StartTest.backend.url() + "/avatar/friend2.png");
        StartTest.backend.trusteeships().add(offer);
        RootFragment offers = StartTest.open(app, "gamm://depositmylist");
        RecyclerView list = offers.getView().findViewById(R.id.gammDepositRecycleView);
        StartTest.await(() -> list.getChildCount() > 0
                && list.getChildAt(0).<RecyclerView>findViewById(R.id.gammDepositTrusteeshipListView).getChildCount() > 0);
        RecyclerView offered = list.getChildAt(0).findViewById(R.id.gammDepositTrusteeshipListView);
        offered.getChildAt(0).findViewById(R.id.gammDepositMyOp1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gammCommonConfirm).performClick();
        StartTest.await(() -> "accepted".equals(offer.get("status")));
        StartTest.backend.trusteeships().remove(offer);
        assertEquals("accepted", offer.get("status"));
    }

    @Test
    public void theOfflineHistoryTakesAGamesStoredZonesOffline() throws Exception {
        Application app = StartTest.appWithToken();
        StartTest.startWithAccount(app);
        GammApplication.Companion.getDaoSession().getSelectedZoneBeanDao().insert(new SelectedZoneBean(7, "征途", "3", "三区", 1L));
        GammApplication.Companion.getDaoSession().getSelectedZoneBeanDao().insert(new SelectedZoneBean(7, "征途", "5", "五区", 2L));
        RootFragment history = StartTest.open(app, "gamm://selectedzone");
        ListView list = history.getView().findViewById(R.id.gammGameSelectedZoneListView);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // position 0 is the list's empty header
        TextView count = list.getAdapter().getView(1, null, list).findViewById(R.id.zoneCount);
        assertEquals("(2)个区", count.getText().toString());
        list.getAdapter().getView(1, null, list).findViewById(R.id.zoneBtHistoryPublish).performClick();
        StartTest.await(() -> StartTest.backend.punished.size() == 2);
        assertTrue(StartTest.backend.punished.contains("7:3") && StartTest.backend.punished.contains("7:5"));
    }
}
