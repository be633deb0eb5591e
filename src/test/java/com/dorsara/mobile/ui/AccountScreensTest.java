package com.dorsara.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.dorsara.backend.GammBackend;
import com.dorsara.mobile.base.GammApplication;
import com.dorsara.mobile.ui.account.AccountLoginHistoryFragment;
import com.dorsara.mobile.ui.account.AccountManagerFragment;
import com.dorsara.mobile.ui.account.AccountTradeDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The account screens behind the tabs: messages, trusteeship lists, the offline history, the
 * account manager, the login records and the trade detail.
 */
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

    /** A friend's account on the device entrusted to player1, as the server keeps it. */
    private static java.util.Map<String, Object> trustToPlayer1(int id, String fromUid, String fromAccount, String deviceId, String status) {
        java.util.Map<String, Object> trust = new java.util.HashMap<>();
        trust.put("id", id);
        trust.put("from_uid", fromUid);
        trust.put("from_account", fromAccount);
        trust.put("from_device", deviceId);
        trust.put("to_account", "player1");
        trust.put("status", status);
        trust.put("icon", StartTest.backend.url() + "/avatar/" + fromAccount + ".png");
        StartTest.backend.trusteeships().add(trust);
        return trust;
    }

    @Test
    public void theTrusteeshipPageOpensTheGivenTheOfferedAndTheAcceptedLists() throws Exception {
        Application app = StartTest.appWithToken();
        String deviceId = StartTest.startWithAccount(app);
        java.util.Map<String, Object> accepted = trustToPlayer1(901, "2003", "friend3", deviceId, "accepted");
        try {
            RootFragment deposit = StartTest.open(app, "gamm://deposit");
            deposit.getView().findViewById(R.id.gammDepositToOther).performClick();
            assertEquals(com.dorsara.mobile.ui.deposit.AccountDepositListFragment.class.getName(),
                    shadowOf(app).getNextStartedActivity().getStringExtra(ContainerActivity.EXTRA_CLASS_NAME));
            deposit.getView().findViewById(R.id.gammDepositNotice).performClick();
            ContainerActivity offered = Robolectric.buildActivity(ContainerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            assertEquals("托管通知", offered.<TextView>findViewById(R.id.gammToolbarTitle).getText().toString());
            deposit.getView().findViewById(R.id.gammDepositMyOwer).performClick();
            ContainerActivity mine = Robolectric.buildActivity(ContainerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            assertEquals("我托管的账号", mine.<TextView>findViewById(R.id.gammToolbarTitle).getText().toString());
            RecyclerView list = mine.findViewById(R.id.gammDepositRecycleView);
            StartTest.await(() -> list.getChildCount() > 0
                    && list.getChildAt(0).<RecyclerView>findViewById(R.id.gammDepositTrusteeshipListView).getChildCount() > 0);
            RecyclerView entrusted = list.getChildAt(0).findViewById(R.id.gammDepositTrusteeshipListView);
            assertEquals("friend3", entrusted.getChildAt(0).<TextView>findViewById(R.id.gammDepositMyPersonName).getText().toString());
        } finally {
            StartTest.backend.trusteeships().remove(accepted);
        }
    }

    @Test
    public void aTrusteeshipOfferedToTheAccountIsAccepted() throws Exception {
        Application app = StartTest.appWithToken();
        String deviceId = StartTest.startWithAccount(app);
        java.util.Map<String, Object> offer = trustToPlayer1(900, "2002", "friend2", deviceId, "created");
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
    public void zonesChosenFromTheGameListAreTakenOfflineAndStoredForTheOfflineHistory() throws Exception {
        Application app = StartTest.appWithToken();
        StartTest.startWithAccount(app);
        StartTest.backend.addZone(7, "3", "三区");
        StartTest.backend.addZone(7, "5", "五区");
        // the game list of the offline button
        RootFragment games = StartTest.open(app, "gamm://gamelist?fromType=1");
        assertEquals(android.view.View.GONE, games.getView().findViewById(R.id.gammRechageNext).getVisibility());
        RecyclerView gameList = games.getView().findViewById(R.id.gammGameListRecycleView);
        StartTest.await(() -> gameList.getChildCount() > 1);
        gameList.getChildAt(0).performClick();
        android.app.Dialog choice = ShadowDialog.getLatestDialog();
        ListView zones = choice.findViewById(R.id.gammGameZoneListView);
        StartTest.await(() -> zones.getAdapter() != null && zones.getAdapter().getCount() == 2);
        // nothing chosen
        choice.findViewById(R.id.gammGameZoneConfirm).performClick();
        assertEquals("请先选择一个游戏区", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        zones.performItemClick(zones.getAdapter().getView(0, null, zones), 0, 0);
        zones.performItemClick(zones.getAdapter().getView(1, null, zones), 1, 1);
        choice.findViewById(R.id.gammGameZoneConfirm).performClick();
        StartTest.await(() -> StartTest.backend.punished.size() == 2);
        assertEquals(2, GammApplication.Companion.getDaoSession().getSelectedZoneBeanDao().count());

        StartTest.backend.punished.clear();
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

    @Test
    public void theAccountManagerSwitchesToAnotherAccountAndUnbindsOneFromItsMenu() throws Exception {
        Application app = StartTest.appWithToken();
        String deviceId = StartTest.startWithAccount(app);
        StartTest.backend.bindAccount(deviceId, 1002, "player2", "13812345679");
        RootFragment manager = StartTest.open(app, "gamm://accountmanager");
        RecyclerView list = manager.getView().findViewById(R.id.gammAccountListRecycleView);
        // the two accounts and the footer
        StartTest.await(() -> list.getChildCount() == 3);
        assertEquals("player2", list.getChildAt(1).<TextView>findViewById(R.id.gammAccountName).getText().toString());
        list.getChildAt(1).performClick();
        StartTest.await(manager.getActivity()::isFinishing);
        assertEquals("player2", StartTest.backend.accounts(deviceId).get(0).account);
        assertEquals("1002", GammApplication.Companion.getUid());

        AccountManagerFragment again = (AccountManagerFragment) StartTest.open(app, "gamm://accountmanager");
        RecyclerView rows = again.getView().findViewById(R.id.gammAccountListRecycleView);
        StartTest.await(() -> rows.getChildCount() == 3);
        rows.getChildAt(1).findViewById(R.id.gammAccountOps).performClick();
        again.getPopupWindow().getContentView().findViewById(R.id.gammAccountUnbind).performClick();
        StartTest.await(() -> StartTest.backend.accounts(deviceId).size() == 1 && rows.getChildCount() == 2);
        assertEquals("player2", StartTest.backend.accounts(deviceId).get(0).account);
        assertEquals(2, rows.getChildCount());
    }

    @Test
    public void anAccountToCheckAgainMeetsThe1078PageAndIsListedOnceItPassesTheCheck() throws Exception {
        Application app = StartTest.appWithToken();
        String deviceId = StartTest.startWithAccount(app);
        GammBackend.Account account = StartTest.backend.accounts(deviceId).get(0);
        account.recheck = true;
        RootFragment manager = StartTest.open(app, "gamm://accountmanager");
        final Intent[] next = new Intent[1];
        StartTest.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(com.dorsara.mobile.ui.common.Error1078Fragment.class.getName(), next[0].getStringExtra(ContainerActivity.EXTRA_CLASS_NAME));
        // the fragment's own request code, as the activity carries it in its low 16 bits
        assertEquals(1078, shadowOf(manager.getActivity()).getNextStartedActivityForResult().requestCode & 0xffff);

        ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, next[0]).setup().get();
        // the back key does not leave the page; only its buttons do
        page.onBackPressed();
        assertFalse(page.isFinishing());
        page.findViewById(R.id.gamm_error1078_rebind).performClick();
        StartTest.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        ContainerActivity check = Robolectric.buildActivity(ContainerActivity.class, next[0]).setup().get();
        StartTest.await(() -> StartTest.backend.smsCode(account.phone) != null);
        check.<EditText>findViewById(R.id.gammSafeVerifyInput).setText(StartTest.backend.smsCode(account.phone));
        check.findViewById(R.id.gammToolbarRight).performClick();
        StartTest.await(check::isFinishing);
        assertFalse(account.recheck);

        manager.onActivityResult(1078, android.app.Activity.RESULT_OK, null);
        RecyclerView rows = manager.getView().findViewById(R.id.gammAccountListRecycleView);
        StartTest.await(() -> rows.getChildCount() == 2);
        assertEquals("player1", rows.getChildAt(0).<TextView>findViewById(R.id.gammAccountName).getText().toString());
    }

    /** Pulls the list up for its next page, as the refresh view's footer does. */
    private static void loadMore(android.view.View refreshView) {
        ReflectionHelpers.<com.dorsara.assistlib.refresh.XRefreshListener>getField(refreshView, "refreshListener").onLoadMore();
    }

    @Test
    public void theLoginRecordsOfAGameComeTenAPage() throws Exception {
        Application app = StartTest.appWithToken();
        String deviceId = StartTest.startWithAccount(app);
        GammBackend.Account account = StartTest.backend.accounts(deviceId).get(0);
        for (int i = 1; i <= 11; i++) {
            StartTest.backend.gameLogin(account, "7", "10.0.0." + i);
        }
        StartTest.backend.gameLogin(account, "8", "10.0.1.1");
        AccountLoginHistoryFragment records = (AccountLoginHistoryFragment) StartTest.open(app, "gamm://loginhistory?gameid=7");
        StartTest.await(() -> records.getHistory().size() == 10);
        assertEquals("10.0.0.11", records.getHistory().get(0).getIp());
        loadMore(records.getView().findViewById(R.id.gammAccountHistoryXRefreshView));
        StartTest.await(() -> records.getHistory().size() == 11);
        assertEquals("10.0.0.1", records.getHistory().get(10).getIp());
        // a pull to refresh starts again from the first page, so the next page follows it
        ReflectionHelpers.<com.dorsara.assistlib.refresh.XRefreshListener>getField(
                records.getView().findViewById(R.id.gammAccountHistoryXRefreshView), "refreshListener").onRefresh();
        StartTest.await(() -> records.getHistory().size() == 10);
        loadMore(records.getView().findViewById(R.id.gammAccountHistoryXRefreshView));
        StartTest.await(() -> records.getHistory().size() == 11);
        assertEquals("10.0.0.1", records.getHistory().get(10).getIp());
    }

    @Test
    public void theTradeDetailPagesTheWeeksTradesAndFiltersByTypeAndTime() throws Exception {
        Application app = StartTest.appWithToken();
        String deviceId = StartTest.startWithAccount(app);
        GammBackend.Account account = StartTest.backend.accounts(deviceId).get(0);
        StartTest.backend.trade(account, 1, 100, 20 * 86400);
        for (int i = 10; i >= 1; i--) {
            StartTest.backend.trade(account, 1, 10, i * 3600);
        }
        StartTest.backend.trade(account, 2, 30, 60);
        AccountTradeDetailFragment trades = (AccountTradeDetailFragment) StartTest.open(app, "gamm://accountbalance");
        StartTest.await(() -> trades.getItems().size() == 10);
        // the newest first: the spending
        assertEquals(2, trades.getItems().get(0).getType());
        loadMore(trades.getRefreshView());
        StartTest.await(() -> trades.getItems().size() == 11);

        android.view.View page = trades.getView();
        page.<android.widget.RadioGroup>findViewById(R.id.gammTradeDetailTimeGroup).check(R.id.gammTradeDetailTimeMonth);
        page.<android.widget.RadioGroup>findViewById(R.id.gammTradeDetailTypeGroup).check(R.id.gammTradeDetailTypeDeposit);
        page.findViewById(R.id.gammTradeDetailConfirm).performClick();
        StartTest.await(() -> trades.getItems().size() == 10 && trades.getItems().get(0).getType() == 1);
        loadMore(trades.getRefreshView());
        StartTest.await(() -> trades.getItems().size() == 11);
        assertEquals(100, trades.getItems().get(10).getFillpoint());
    }
}
