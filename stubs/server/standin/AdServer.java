/*
 * Stand-in for the ad SDK's config and ad servers, which are not rebuilt: it serves the master and
 * app config, VAST answers (an inline ad, a wrapper pointing at it, a no-ad for an unknown app or
 * placement), the player and tracker pages, and records each tracking hit.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AdServer {

    /** The one app id and placement that have an ad. */
    static final String APP_ID = "36370";
    static final String PLACEMENT = "preroll";

    private final StandInServer server;
    private final File dir;
    /** Each tracking hit's query, in arrival order. */
    public final List<String> trackingHits = Collections.synchronizedList(new ArrayList<>());

    AdServer(StandInServer server, File dir) {
        this.server = server;
        this.dir = dir;
        server.route("/config/", this::config);
        server.route("/getAds", this::ad);
        server.route("/wrapper", exchange -> page(exchange, "application/xml", "vast_wrapper.xml"));
        server.route("/track", this::track);
        server.route("/html/", exchange -> page(exchange, "text/html",
                exchange.getRequestURI().getPath().substring("/html/".length())));
    }

    public String masterConfigUrl() {
        return server.base + "/config/master.json";
    }

    /**
     * /config/master.json (its ad source is the wrapper with ?wrapper=1) and /config/APPID/app.json;
     * an unknown app id has no app config.
     */
    private void config(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = StandInServer.params(exchange);
        if (path.equals("/config/master.json")) {
            String source = "1".equals(params.get("wrapper")) ? "[baseUrl]/wrapper?appId=[appId]&pl=[placement]"
                    : "[baseUrl]/getAds?appId=[appId]&pl=[placement]&w=[screenWidth]&h=[screenHeight]";
            page(exchange, "application/json", "master.json", "{adSource}", source);
        } else if (path.equals("/config/" + APP_ID + "/app.json")) {
            page(exchange, "application/json", "app.json");
        } else {
            StandInServer.send(exchange, 404, "text/plain", "no such config");
        }
    }

    private void ad(HttpExchange exchange) throws IOException {
        Map<String, String> params = StandInServer.params(exchange);
        boolean known = APP_ID.equals(params.get("appId")) && PLACEMENT.equals(params.get("pl"));
        page(exchange, "application/xml", known ? "vast_inline.xml" : "vast_noad.xml");
    }

    private void track(HttpExchange exchange) throws IOException {
        trackingHits.add(exchange.getRequestURI().getRawQuery());
        StandInServer.send(exchange, 204, "text/plain", "");
    }

    /** Serves a data file with {base}, and each further pair of placeholder and value, filled in. */
    private void page(HttpExchange exchange, String type, String name, String... replacements) throws IOException {
        File file = new File(dir, name);
        if (!file.isFile()) {
            StandInServer.send(exchange, 404, "text/plain", "not found");
            return;
        }
        String body = StandInServer.file(dir, name);
        for (int i = 0; i + 1 < replacements.length; i += 2) {
            body = body.replace(replacements[i], replacements[i + 1]);
        }
        StandInServer.send(exchange, 200, type, body.replace("{base}", server.base));
    }
}
