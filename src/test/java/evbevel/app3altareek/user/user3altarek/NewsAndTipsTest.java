/*
 * Robolectric tests that drive the news and tips list and detail screens against a BackendServer
 * that is started once for the class. Each test writes a logged-in session, builds a list activity
 * and waits with TestSupport.idleUntil until a row's image has loaded. It then takes the Intent
 * that a tap or a share queued on the shadow activity and builds the next screen from it. Shared
 * helpers check the share chooser, a like and the re-fetched count, and paging, which they drive
 * by calling the swipe layout's refresh listener through reflection. The tests read the list
 * activities' static newsList and adviceList directly, so those lists carry state between screens.
 */
package evbevel.app3altareek.user.user3altarek;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import backend.BackendServer;
import evbevel.app3altareek.user.user3altarek.Utilities.Helpers;
import evbevel.app3altareek.user.user3altarek.Utilities.SessionManager;
import evbevel.app3altareek.user.user3altarek.models.Advice;
import evbevel.app3altareek.user.user3altarek.models.News;
import evbevel.app3altareek.user.user3altarek.webservice.AppController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * News and tips (menu "news" and "tips"): the paged lists, a row's share, the detail a row opens, its like and its
 * share, against the backend stand-in, logged in as the demo user.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsAndTipsTest {

    /**
     * Runs once before any test in the class; the failed-load test stops this server and restarts
     * it before it returns, so every other test finds it running.
     */
    @BeforeClass
    public static void backend() throws Exception {
        TestSupport.startBackend();
    }

    /** Stores the demo user's session as LoginActivity does: user id 1, token sha256(email + id + md5(password)). */
    @Before
    public void logIn() throws Exception {
        // Called before the session is written, so nothing this reset touches can undo the session
        // stored below.
        TestSupport.forgetEarlierTests();
        Context app = RuntimeEnvironment.getApplication();
        // The id 1 is also hashed into the token on the next line, so the two values must change
        // together.
        new SessionManager().setUserIdPref(app, 1);
        new SessionManager().setUserTokenPref(app, "user_token_pref",
                Helpers.hash256("demo@example.com" + 1 + Helpers.md5("demo1234")));
    }

    @Test
    public void newsListSharesARowAndOpensIt() throws Exception {
        // setup() takes the activity through create, start and resume, which is where the list
        // sends its first page request.
        NewsListActivity list = Robolectric.buildActivity(NewsListActivity.class).setup().get();
        // firstRow waits for the row image as well, because assertShared requires an EXTRA_STREAM
        // and sharing waits for that image.
        View row = firstRow(list.newsRecyclerView);
        assertEquals("New service centres join the app in Giza", text(row, R.id.tv_title_news_list));
        // The share is checked before the row is opened because getNextStartedActivity removes the
        // Intent it returns. If the chooser stayed in the queue, open would receive it and its
        // component check would fail.
        row.findViewById(R.id.iv_share_news).performClick();
        assertShared(list, text(row, R.id.tv_title_news_list) + "\n" + text(row, R.id.tv_description_news_list));

        NewsDetailActivity detail = open(list, row, NewsDetailActivity.class);
        assertEquals(text(row, R.id.tv_title_news_list), detail.txtTitle.getText().toString());
    }

    @Test
    public void newsDetailShowsTheItemAndItsLikeAndShare() throws Exception {
        NewsListActivity list = Robolectric.buildActivity(NewsListActivity.class).setup().get();
        View row = firstRow(list.newsRecyclerView);
        NewsDetailActivity detail = open(list, row, NewsDetailActivity.class);
        assertEquals(text(row, R.id.tv_description_news_list), detail.txtDescription.getText().toString());
        assertEquals("20, Mar 2018", detail.tvDate.getText().toString());
        // Compares the row's counts with the detail's counts; see assertCounts for how a like
        // count such as "12" is matched against the row's text.
        assertCounts(row, R.id.tn_like_count_news, R.id.tn_view_count_news, detail.tvLikes, detail.tvViews);

        // tapLike does not return until the detail has been fetched again, so the share below runs
        // on the refreshed screen.
        tapLike(detail.ivLike, detail.tvLikes);
        detail.share.performClick();
        assertShared(detail, detail.txtTitle.getText() + "\n" + detail.txtDescription.getText());

        // a detail closed before its answer takes its loading dialog with it
        row.performClick();
        ActivityController<NewsDetailActivity> closed = Robolectric.buildActivity(NewsDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).create();
        // Taken straight after create(): the latest dialog is the loading dialog that the detail
        // shows while its request is in flight.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Destroying the activity must dismiss the dialog; a dialog still showing here would
        // belong to a window that no longer exists.
        closed.destroy();
        assertFalse(loading.isShowing());
        // Waits until Volley's private set of in-flight requests is empty, so the answer meant for
        // the destroyed screen arrives during this test and not in a later one.
        RequestQueue queue = ((AppController) list.getApplication()).getRequestQueue();
        TestSupport.idleUntil(() -> ReflectionHelpers.<Set<?>>getField(queue, "mCurrentRequests").isEmpty());
    }

    @Test
    public void tipsListSharesARowAndOpensIt() throws Exception {
        // The same flow as the news test, using the tips screens and their own view ids.
        AdviceListActivity list = Robolectric.buildActivity(AdviceListActivity.class).setup().get();
        View row = firstRow(list.adviceRecyclerView);
        assertEquals("Check your tyre pressure monthly", text(row, R.id.tv_title_advice__list));
        row.findViewById(R.id.iv_share_advice).performClick();
        assertShared(list, text(row, R.id.tv_title_advice__list) + "\n" + text(row, R.id.tv_description_advice__list));

        AdviceDetailActivity detail = open(list, row, AdviceDetailActivity.class);
        assertEquals(text(row, R.id.tv_title_advice__list), detail.tvTitle.getText().toString());
    }

    @Test
    public void tipDetailShowsTheTipAndItsLikeAndShare() throws Exception {
        // The list is fetched before any request is made and only read at the end, after the
        // detail and like calls. The checks therefore rely on it showing requests made after it
        // was fetched.
        List<String> sent = TestSupport.sentUrls();
        AdviceListActivity list = Robolectric.buildActivity(AdviceListActivity.class).setup().get();
        View row = firstRow(list.adviceRecyclerView);
        AdviceDetailActivity detail = open(list, row, AdviceDetailActivity.class);
        assertEquals(text(row, R.id.tv_description_advice__list), detail.tvDescription.getText().toString());
        // The category label comes from the detail response, because the row shows no category for
        // this test to compare against.
        assertEquals("Tyres", detail.tvCategory.getText().toString());
        assertCounts(row, R.id.tn_like_count_advice_, R.id.tn_view_count_advice_, detail.tvLikes, detail.tvViews);

        tapLike(detail.ivLike, detail.tvLikes);
        detail.share.performClick();
        assertShared(detail, detail.tvTitle.getText() + "\n" + detail.tvDescription.getText());
        assertTrue(sent.contains("https://advice-app.example/app/service/web/advice-tips/details"));
        assertTrue(sent.contains("https://advice-app.example/app/service/web/advice-tips/like"));
    }

    @Test
    public void pullingFromTheBottomAddsTheNextPage() throws Exception {
        // The lambda reads the static newsList again on each call, so idleUntil sees the list grow
        // after the next page arrives.
        assertNextPageFollows(Robolectric.buildActivity(NewsListActivity.class).setup().get(), R.id.swipe_news_container, () -> {
            List<Integer> ids = new ArrayList<>();
            for (News news : NewsListActivity.newsList)
                ids.add(news.getId());
            return ids;
        });
        assertNextPageFollows(Robolectric.buildActivity(AdviceListActivity.class).setup().get(), R.id.swipe_advice_container, () -> {
            List<Integer> ids = new ArrayList<>();
            for (Advice advice : AdviceListActivity.adviceList)
                ids.add(advice.getId());
            return ids;
        });
    }

    /** A first load that failed (no server) is loaded again by a pull from the top. */
    @Test
    public void aTopPullLoadsTheListWhoseFirstLoadFailed() throws Exception {
        // With the server down, the first page request of each list fails and the lists stay
        // empty.
        BackendServer.stop();
        try {
            NewsListActivity news = Robolectric.buildActivity(NewsListActivity.class).setup().get();
            AdviceListActivity tips = Robolectric.buildActivity(AdviceListActivity.class).setup().get();
            // Waits for both lists to stop refreshing, that is, for each failed first load to be
            // fully handled, before the server comes back. Otherwise a retry could succeed on its
            // own.
            TestSupport.idleUntil(() -> !((SwipyRefreshLayout) news.findViewById(R.id.swipe_news_container)).isRefreshing()
                    && !tips.swipeAdviceContainer.isRefreshing());
            // Confirms that the failure left nothing behind, so the ten items checked later can
            // only come from the top pull.
            assertTrue(NewsListActivity.newsList.isEmpty() && AdviceListActivity.adviceList.isEmpty());
            TestSupport.startBackend();
            pullFromTheTop(news, R.id.swipe_news_container);
            pullFromTheTop(tips, R.id.swipe_advice_container);
            // Ten items is one full first page, the same size that assertNextPageFollows waits
            // for.
            TestSupport.idleUntil(() -> NewsListActivity.newsList.size() == 10 && AdviceListActivity.adviceList.size() == 10);
        } finally {
            // Runs on failure too, so an assertion that fails before the restart above does not
            // leave later tests without a server.
            TestSupport.startBackend();
        }
    }

    private static void pullFromTheTop(Activity list, int swipe) {
        // Reads the layout's private mListener and calls onRefresh directly, in place of a swipe
        // gesture that Robolectric cannot perform.
        ReflectionHelpers.<SwipyRefreshLayout.OnRefreshListener>getField(list.findViewById(swipe), "mListener")
                .onRefresh(SwipyRefreshLayoutDirection.TOP);
    }

    @Test
    public void aSecondLikeTogglesBack() throws Exception {
        NewsListActivity news = Robolectric.buildActivity(NewsListActivity.class).setup().get();
        NewsDetailActivity newsDetail = open(news, firstRow(news.newsRecyclerView), NewsDetailActivity.class);
        assertTogglesBack(newsDetail.ivLike, newsDetail.tvLikes);

        AdviceListActivity tips = Robolectric.buildActivity(AdviceListActivity.class).setup().get();
        AdviceDetailActivity tipDetail = open(tips, firstRow(tips.adviceRecyclerView), AdviceDetailActivity.class);
        assertTogglesBack(tipDetail.ivLike, tipDetail.tvLikes);
    }

    /** The first row once its image has loaded (sharing waits for it). */
    private static View firstRow(RecyclerView rows) throws Exception {
        // Both conditions are needed: a row can be laid out while its progress bar still shows,
        // and sharing before the image is ready would leave no stream to attach.
        TestSupport.idleUntil(() -> rows.getChildCount() > 0
                && rows.getChildAt(0).findViewById(R.id.progressBar_upload_photo).getVisibility() == View.GONE);
        return rows.getChildAt(0);
    }

    /** Taps the row, then builds the screen it starts from the Intent the list made and waits for its image. */
    private static <T extends Activity> T open(Activity list, View row, Class<T> screen) throws Exception {
        row.performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        // Checks which screen the row launched before building it, so a wrong target fails here
        // and not on a missing view.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T detail = Robolectric.buildActivity(screen, intent).setup().get();
        // The detail layout uses the same progress bar id as the row, so this waits for the
        // detail's own image.
        TestSupport.idleUntil(() -> detail.findViewById(R.id.progressBar_upload_photo).getVisibility() == View.GONE);
        return detail;
    }

    private static void assertShared(Activity from, String text) {
        // The share is expected as an ACTION_CHOOSER that wraps an ACTION_SEND. The text must be
        // the title, a newline and the description, and EXTRA_STREAM must hold the attached image.
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** The detail shows the row's likes, and at least its views (opening it counts the user's first view). */
    private static void assertCounts(View row, int rowLikes, int rowViews, TextView likes, TextView views) {
        // The detail shows only the number while the row shows the number and the word. A detail
        // showing "12" matches a row showing "12 likes" when R.string.likes is "likes".
        assertEquals(text(row, rowLikes), likes.getText() + " " + likes.getContext().getString(R.string.likes));
        // The views may be higher on the detail because opening it can add a view; for example, a
        // row showing 410 allows the detail to show 410 or 411.
        assertTrue(number(views.getText().toString()) >= number(text(row, rowViews)));
    }

    /** Taps like and waits for the detail to be fetched again: the count moves by one and the icon flips. */
    private static void tapLike(ImageView like, TextView likes) throws Exception {
        boolean wasLiked = liked(like);
        int count = number(likes.getText().toString());
        like.performClick();
        // Waits for the number to change rather than for a fixed value, then checks the direction.
        // From 12 and not liked, the count must become 13 and the icon must switch to liked.
        TestSupport.idleUntil(() -> number(likes.getText().toString()) != count);
        assertEquals(wasLiked ? count - 1 : count + 1, number(likes.getText().toString()));
        assertEquals(!wasLiked, liked(like));
    }

    private static void assertTogglesBack(ImageView like, TextView likes) throws Exception {
        boolean wasLiked = liked(like);
        String count = likes.getText().toString();
        // Two likes in a row must restore both the exact text and the icon, so a second like
        // undoes the first and does not add another.
        tapLike(like, likes);
        tapLike(like, likes);
        assertEquals(count, likes.getText().toString());
        assertEquals(wasLiked, liked(like));
    }

    /** Pulls the list from the bottom: the next page comes after the first one, with no item twice. */
    private static void assertNextPageFollows(Activity list, int swipe, Callable<List<Integer>> ids) throws Exception {
        // A first page holds ten items; the ids are copied so the comparison below sees the page
        // as it was before the pull.
        TestSupport.idleUntil(() -> ids.call().size() == 10);
        List<Integer> first = ids.call();
        // A bottom pull asks for the next page. The first ten ids must stay in place, and turning
        // the list into a set must not shrink it: with 20 ids, the set must also hold 20.
        ReflectionHelpers.<SwipyRefreshLayout.OnRefreshListener>getField(list.findViewById(swipe), "mListener")
                .onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        TestSupport.idleUntil(() -> ids.call().size() > 10);
        List<Integer> all = ids.call();
        assertEquals(first, all.subList(0, 10));
        assertEquals(all.size(), new HashSet<>(all).size());
    }

    private static boolean liked(ImageView like) {
        // Drawables loaded from the same resource share a ConstantState, so equality means the
        // background was set from likeonbtn.
        return like.getBackground().getConstantState() == like.getResources().getDrawable(R.drawable.likeonbtn).getConstantState();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The number a text starts with ("410 views" gives 410). */
    private static int number(String text) {
        // Takes the text before the first space. Text that does not start with a number, including
        // empty text, throws NumberFormatException and fails the test.
        return Integer.parseInt(text.split(" ")[0]);
    }
}
