/*
 * Sends each shop action through PluginFunction to a local ShopServer and checks two things: the
 * exact path and query the app sent, and the callback lines the page received. Before each test
 * the shop starts on a free port, and PluginBroadcast.shopHost is set to its host before the
 * activity is created. The replies object is shared with the running server, so what answers puts
 * into it decides what the next request gets back.
 */
package cn.cymerex.qm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ShopServer;

/** The shop actions, through the app as it joins, against the shop stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    /**
     * The server looks up this object on every request, so a later put for the same path replaces
     * the earlier reply.
     */
    private final JSONObject replies = new JSONObject();
    private ShopServer shop;
    private Page page;

    @Before
    public void launch() throws Exception {
        shop = new ShopServer(replies);
        PluginBroadcast.shopHost = shop.host();
        // setupActivity runs onCreate, which registers the PluginBroadcast receiver that
        // PluginFunction calls reach.
        page = new Page(Robolectric.setupActivity(SDK_WebApp.class));
    }

    @After
    public void stopShop() {
        // Frees the port so each test starts its own server.
        shop.stop();
    }

    /**
     * Gives path the reply, makes the page call, and checks the request that arrived and the
     * callbacks that came back. JSON here is written with ' for ".
     */
    private void answers(String path, String reply, String arguments, String request, String... callbacks) throws Exception {
        replies.put(path, new JSONObject(reply));
        // Both lists are cleared before each call, so a test that calls answers twice compares
        // only the second call's request and callbacks.
        shop.requests.clear();
        page.lines.clear();
        page.call("PluginFunction", arguments);
        // Compares path and raw query as one string, so parameter order and percent-encoding must
        // match exactly, and exactly one request must have arrived.
        assertEquals(List.of(request), shop.requests);
        List<String> expected = new ArrayList<>();
        for (String callback : callbacks) {
            // For example, c OK [1,'ok'] keep=false is expected as callback c OK [1,"ok"]
            // keep=false.
            expected.add("callback " + callback.replace('\'', '"'));
        }
        assertEquals(expected, page.lines);
    }

    @Test
    public void qiandao() throws Exception {
        // The arguments are the callback id, the method name, userId 7 and clientId; the reply's
        // result, msg, points and balance come back as one array in that order.
        answers("/app/qiandao", "{'result':1,'msg':'ok','points':5,'balance':1.5}", "['c','qiandao',7,'cid']",
                "/app/qiandao?userId=7&clientId=cid&isApple=false", "c OK [1,'ok',5,1.5] keep=false");
    }

    @Test
    public void getCnt() throws Exception {
        // jifen stays the string '40' in the callback, while the numbers isc and ihb stay numbers.
        answers("/app/my/cnt", "{'imsg':1,'isc':2,'ihb':3,'jifen':'40','zfbname':'Li','txType':1,'msg':'ok'}",
                "['c','getCnt',7,'cid']", "/app/my/cnt?userId=7&clientId=cid&isApple=false",
                "c OK [1,'ok',2,3,'Li','40',1] keep=false");
    }

    @Test
    public void getInfo() throws Exception {
        answers("/app/my/info", "{'imsg':1,'imgUrl':'i.png','name':'Li','lv':'2','lvImgUrl':'l.png','msg':'ok'}",
                "['c','getInfo',7,'cid']", "/app/my/info?userId=7&clientId=cid&isApple=false",
                "c OK [1,'ok','i.png','Li','2','l.png'] keep=false");
    }

    @Test
    public void myDd() throws Exception {
        // A list reply that has rpt answers only the rows and keeps the callback (keep=true), so
        // the page can receive further pages.
        answers("/app/my/dd", "{'pgCnt':3,'rpt':[{'id':1}]}", "['c','mydd',7,'cid','shoes',2,10]",
                "/app/my/dd?userId=7&clientId=cid&isApple=false&query=shoes&page=2&pageSize=10",
                "c OK [[{'id':1}]] keep=true");
    }

    @Test
    public void listWithoutRowsAnswersPageCountAndReleasesCallback() throws Exception {
        // With pgCnt 0 and no rpt, the page gets the page count and msg and the callback is
        // released; the empty query still goes out as query=.
        answers("/app/my/dd", "{'pgCnt':0,'msg':'none'}", "['c','mydd',7,'cid','',1,10]",
                "/app/my/dd?userId=7&clientId=cid&isApple=false&query=&page=1&pageSize=10",
                "c OK [0,'none'] keep=false");
    }

    @Test
    public void myHb() throws Exception {
        answers("/app/my/hb", "{'rpt':[1],'allRpt':[2],'userRpt':[3]}", "['c','myhb',7,'cid',4,2,10]",
                "/app/my/hb?userId=7&clientId=cid&isApple=false&cate=4&page=2&pageSize=10",
                "c OK [[1],[2],[3]] keep=true");
    }

    @Test
    public void mySc() throws Exception {
        // The query ends with q=7&qType=9&isUp=true, which follow the page and pageSize taken from
        // the arguments.
        answers("/app/tt", "{'rpt':[1]}", "['c','mysc',7,'cid',2,10]",
                "/app/tt?userId=7&clientId=cid&isApple=false&page=2&pageSize=10&q=7&qType=9&isUp=true",
                "c OK [[1]] keep=true");
    }

    @Test
    public void myTx() throws Exception {
        answers("/app/my/tx", "{'rpt':[1],'userRpt':[3]}", "['c','mytx',7,'cid',2,10]",
                "/app/my/tx?userId=7&clientId=cid&isApple=false&page=2&pageSize=10", "c OK [[1],[3]] keep=true");
    }

    @Test
    public void myFollowsBothLists() throws Exception {
        // mygzBq takes page and pageSize from indexes 5 and 6.
        answers("/app/my/gznew", "{'rpt':[1]}", "['c','mygzBq',7,'cid',true,2,10]",
                "/app/my/gznew?userId=7&clientId=cid&isApple=false&page=2&pageSize=10&gz=true&q=7&qType=9&isUp=true",
                "c OK [[1]] keep=true");
        // Unlike mygzBq, mygzJj has no flag argument and takes page and pageSize from indexes 4
        // and 5.
        answers("/app/my/jj", "{'rpt':[2]}", "['c','mygzJj',7,'cid',3,10]",
                "/app/my/jj?userId=7&clientId=cid&isApple=false&page=3&pageSize=10&q=7&qType=9&isUp=true",
                "c OK [[2]] keep=true");
    }

    @Test
    public void deletes() throws Exception {
        // The three deletes send the client id under cxxxId and put isApple after id; only the gz
        // delete adds gz=false.
        answers("/app/my/sc/delete", "{'result':1,'msg':'sc'}", "['c','myscDel',7,'cid',9]",
                "/app/my/sc/delete?userId=7&cxxxId=cid&id=9&isApple=false", "c OK [1,'sc'] keep=false");
        answers("/app/my/gz/delete", "{'result':1,'msg':'gz'}", "['c','mygzDel',7,'cid',9]",
                "/app/my/gz/delete?userId=7&cxxxId=cid&gz=false&id=9&isApple=false", "c OK [1,'gz'] keep=false");
        answers("/app/my/jj/delete", "{'result':1,'msg':'jj'}", "['c','myjjDel',7,'cid',9]",
                "/app/my/jj/delete?userId=7&cxxxId=cid&id=9&isApple=false", "c OK [1,'jj'] keep=false");
    }

    @Test
    public void appTxSendsFreeTextWhole() throws Exception {
        answers("/app/tx", "{'result':1,'msg':'ok'}", "['c','appTx','a@b.cn','100',7,'张 三&Co','cid']",
                "/app/tx?userId=7&clientId=cid&isApple=false&zfbZh=a%40b.cn&jfb=100&userName=%E5%BC%A0+%E4%B8%89%26Co",
                "c OK [1,'ok'] keep=false");
    }

    @Test
    public void setZfb() throws Exception {
        answers("/app/my/zfb", "{'result':1,'msg':'ok'}", "['c','setZfb','a@b.cn','Li',7,'cid']",
                "/app/my/zfb?userId=7&clientId=cid&isApple=false&zfbZh=a%40b.cn&zfbName=Li", "c OK [1,'ok'] keep=false");
    }

    @Test
    public void regPlatformUser() throws Exception {
        // Registration sends no userId; the callback answers type, msg, the new userId 8 and
        // clientId 'new', in that order.
        answers("/app/platform/reg", "{'type':1,'userId':8,'clientId':'new','msg':'ok'}",
                "['c','regPlatformUser','qq','Li','q1','p.png','cid']",
                "/app/platform/reg?clientId=cid&isApple=false&platform=qq&platformName=Li&platformId=q1&platformPic=p.png",
                "c OK [1,'ok',8,'new'] keep=false");
    }

    @Test
    public void addAndDeletePlatformUser() throws Exception {
        answers("/app/platform/add", "{'result':1,'msg':'added'}", "['c','addPlatformUser','qq','Li','q1','p.png','cid',7]",
                "/app/platform/add?userId=7&clientId=cid&isApple=false&platform=qq&platformName=Li&platformId=q1&platformPic=p.png",
                "c OK [1,'added'] keep=false");
        // The delete sends platform before isApple and takes userId from the last argument.
        answers("/app/platform/delete", "{'result':1,'msg':'deleted'}", "['c','deletePlatformUser','qq','cid',7]",
                "/app/platform/delete?userId=7&cxxxId=cid&platform=qq&isApple=false", "c OK [1,'deleted'] keep=false");
    }

    @Test
    public void replyWithFailedAnswersError() throws Exception {
        // failed:true turns the status to ERROR, while result and msg are still passed on.
        answers("/app/my/zfb", "{'failed':true,'result':2,'msg':'bad account'}", "['c','setZfb','x','Li',7,'cid']",
                "/app/my/zfb?userId=7&clientId=cid&isApple=false&zfbZh=x&zfbName=Li", "c ERROR [2,'bad account'] keep=false");
    }

    @Test
    public void shopNotRunningAnswersErrorWithMessage() throws Exception {
        // With the server stopped, the connection is refused, and the page gets one ERROR callback
        // whose message begins with the exception's text.
        shop.stop();
        page.call("PluginFunction", "['c','qiandao',7,'cid']");
        assertEquals(1, page.lines.size());
        // Only the start is checked because the rest of the message carries details such as the
        // port; the line itself is the failure message.
        assertTrue(page.lines.get(0), page.lines.get(0).startsWith("callback c ERROR [0,\"java.net.ConnectException"));
    }
}
