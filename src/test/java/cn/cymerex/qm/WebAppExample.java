package cn.cymerex.qm;

import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ShopServer;
import standin.SignInService;

/**
 * Does the HTML5+ runtime's part: launches SDK_WebApp and makes the page's calls, a line each in
 * the file -Dpage names, with the sign-in accounts and the shop replies from the file -Ddata
 * names, and prints what the page gets back. Kept out of the test run; see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class WebAppExample {
    @Test
    public void run() throws Exception {
        JSONObject data = new JSONObject(Files.readString(Path.of(System.getProperty("data"))));
        JSONObject account = data.optJSONObject("account");
        // With no account object in the data, none is given here.
        if (account != null) {
            SignInService.ACCOUNT.give(account.optString("userId"), account.optString("clientId"), account.optString("token"));
        }
        if (data.optBoolean("jd")) {
            // Any non-null userId lets JD sign in. The rest of the account is not needed.
            SignInService.JD.give("jd", null, null);
        }
        JSONObject replies = data.optJSONObject("replies");
        // Without replies every path answers 404.
        ShopServer shop = new ShopServer(replies == null ? new JSONObject() : replies);
        PluginBroadcast.shopHost = shop.host();
        Page page = new Page(Robolectric.setupActivity(SDK_WebApp.class));
        int printed = 0;
        for (String line : Files.readAllLines(Path.of(System.getProperty("page")))) {
            if (!line.isBlank()) {
                // Each line is the method name, one space, then the JSON arguments. A non-blank
                // line without a space throws StringIndexOutOfBoundsException.
                int space = line.indexOf(' ');
                page.call(line.substring(0, space), line.substring(space + 1));
            }
            // Prints only lines added since the last pass.
            for (; printed < page.lines.size(); printed++) {
                System.out.println(page.lines.get(printed));
            }
        }
        shop.stop();
    }
}
