/*
 * Builds SDK_WebApp through an ActivityController so a test can also destroy it, then checks the
 * callbacks the page gets from sign-in, sign-out and argument-joining calls. Both SignInService
 * singletons are static and keep their state across tests, so launch resets them before each
 * activity starts.
 */
package cn.cymerex.qm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

import standin.SignInService;

@RunWith(RobolectricTestRunner.class)
public class WebAppTest {
    private ActivityController<SDK_WebApp> app;
    private Page page;

    @Before
    public void launch() {
        // give with a null userId clears the given account and the signed-in flag.
        SignInService.ACCOUNT.give(null, null, null);
        SignInService.JD.give(null, null, null);
        app = Robolectric.buildActivity(SDK_WebApp.class).setup();
        page = new Page(app.get());
    }

    @Test
    public void startRegistersPluginBroadcastUntilDestroyed() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        assertEquals("cn.cymerex.qm", application.getPackageName());
        // Assumes the PluginBroadcast is the first registered receiver.
        assertTrue(shadowOf(application).getRegisteredReceivers().get(0).getBroadcastReceiver() instanceof PluginBroadcast);
        page.call("PluginFunction", "[\"c1\",\"loginJd\"]");
        // With no JD account given, loginJd answers ERROR with an empty array.
        assertEquals(List.of("callback c1 ERROR [] keep=false"), page.lines);

        // Destroying runs onDestroy, which unregisters the receiver.
        app.pause().stop().destroy();
        assertEquals(0, shadowOf(application).getRegisteredReceivers().size());
        page.call("PluginFunction", "[\"c2\",\"loginJd\"]");
        // No receiver is left, so the second call adds no line and the count stays 1.
        assertEquals(1, page.lines.size());
    }

    @Test
    public void loginWithAccountAnswersLoginAndMyCallbacks() throws Exception {
        SignInService.ACCOUNT.give("42", "client", "token");
        page.call("PluginFunction", "[\"my\",\"my\"]");
        page.call("PluginFunction", "[\"c1\",\"login\"]");
        // The my callback first answers ERROR with nulls, then OK after login.
        // give("42","client","token") reaches the page as ["client","42","token"], with the client
        // id first.
        assertEquals(List.of("callback my ERROR [null,null,null] keep=false",
                "callback c1 OK [\"client\",\"42\",\"token\"] keep=false",
                "callback my OK [\"client\",\"42\",\"token\"] keep=false"), page.lines);
    }

    @Test
    public void loginWithoutAccountAnswersError() throws Exception {
        page.call("PluginFunction", "[\"c1\",\"login\"]");
        assertEquals(List.of("callback c1 ERROR [null,null,null] keep=false"), page.lines);
    }

    @Test
    public void logoutAnswersMyCallback() throws Exception {
        SignInService.ACCOUNT.give("42", "client", "token");
        page.call("PluginFunction", "[\"c1\",\"login\"]");
        page.call("PluginFunction", "[\"my\",\"my\"]");
        page.lines.clear();
        page.call("PluginFunction", "[\"c2\",\"logout\"]");
        // Logout answers only the my callback, with nulls; c2 gets no line.
        assertEquals(List.of("callback my ERROR [null,null,null] keep=false"), page.lines);
        page.call("PluginFunction", "[\"c3\",\"login\"]");
        // Index 1 because the my callback answers again first, at index 0.
        assertEquals("callback c3 OK [\"client\",\"42\",\"token\"] keep=false", page.lines.get(1));
    }

    @Test
    public void jdLoginAndLogout() throws Exception {
        SignInService.JD.give("jd", null, null);
        page.call("PluginFunction", "[\"c1\",\"loginJd\"]");
        page.call("PluginFunction", "[\"c2\",\"logoutJd\"]");
        page.call("PluginFunction", "[\"c3\",\"loginJd\"]");
        // Each status follows isSignedIn after that step: true, then false, then true again.
        assertEquals(List.of("callback c1 OK [] keep=false", "callback c2 ERROR [] keep=false",
                "callback c3 OK [] keep=false"), page.lines);
    }

    @Test
    public void joinedArgumentsAsync() throws Exception {
        page.call("PluginTestFunctionArrayArgu", "[\"c1\",\"[\\\"a\\\",\\\"b\\\",\\\"c\\\",\\\"d\\\"]\"]");
        page.call("PluginTestFunctionArrayArgu", "[\"c2\",\"[\\\"a\\\"]\"]");
        // Four elements come back joined by '-'; a single element answers null.
        assertEquals(List.of("callback c1 OK a-b-c-d keep=false", "callback c2 OK null keep=false"), page.lines);
    }

    @Test
    public void joinedArgumentsSync() throws Exception {
        page.call("PluginTestFunctionSyncArrayArgu", "[[\"a\",\"b\",\"c\",\"d\"]]");
        page.call("PluginTestFunctionSyncArrayArgu", "[[\"a\",\"b\"]]");
        // Four elements return a JSON object keyed RetArgu1 to RetArgu4; two elements return null,
        // recorded as return null.
        assertEquals(List.of("return {\"RetArgu1\":\"a\",\"RetArgu2\":\"b\",\"RetArgu3\":\"c\",\"RetArgu4\":\"d\"}",
                "return null"), page.lines);
    }
}
