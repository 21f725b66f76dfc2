package stub.backend;

import com.google.gson.JsonObject;

/** The back end's misc calls (see Backend). */
public class Misc {

    public Misc(Backend backend, Accounts accounts) {
        // The store page that VersionChecker reads; the seed's "storeVersions" maps app id to version.
        JsonObject versions = backend.seed.getAsJsonObject("storeVersions");
        backend.on("GET", "play.google.com", "/store/apps/details", request -> versions.has(request.param("id"))
                ? Backend.html("<div itemprop=\"softwareVersion\">" + versions.get(request.param("id")).getAsString() + "</div>")
                : Backend.status(404));
    }
}
