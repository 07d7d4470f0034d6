/*
 * Stand-in for the app's server (server replacement, stubs/eqserver): the update service
 * CheckUpdate.asmx (ApkUpdate_1_0) and the package files it names.
 */
package eqserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** ApkUpdate_1_0 (contract 2.11), answered from the AppVersion rows. */
final class UpdateOps {
    private UpdateOps() {
    }

    static void register(Registry r) {
        r.updateOp("ApkUpdate_1_0", Answer.Form.J, UpdateOps::apkUpdate);
    }

    /**
     * version:int, Apktype, Packname. Status "1" with {UpdateTxt, ApkUrl, ApkName, ApkNmae} when
     * a newer version of that type and package is held; else Status "0" "已是最新版本".
     */
    static Answer apkUpdate(Call c) throws Exception {
        int version = c.integer("version", 0);
        Db.Row row = c.db.one("SELECT TOP 1 * FROM AppVersion WHERE Apktype = ?"
                        + " AND (COALESCE(Packname, '') = '' OR Packname = ?) AND VersionCode > ?"
                        + " ORDER BY VersionCode DESC",
                c.str("Apktype"), c.str("Packname"), version);
        if (row == null) {
            return Answer.json("0", "已是最新版本", "");
        }
        String url = row.str("ApkUrl");
        if (url.startsWith("/")) {
            url = "http://" + (c.host.isEmpty() ? "127.0.0.1" : c.host) + url;
        }
        return Answer.ok("发现新版本 " + row.str("VersionName"), Json.map(
                "UpdateTxt", row.str("UpdateTxt"),
                "ApkUrl", url,
                "ApkName", row.str("ApkName"),
                "ApkNmae", row.str("ApkName")));
    }

    /**
     * Makes sure every package a version row names under /Apk/ exists: a missing one is written
     * as a small placeholder archive (this server has no real build to offer).
     */
    static void ensurePackages(Db db, Files files) throws Exception {
        List<Db.Row> rows = db.query("SELECT ApkUrl FROM AppVersion");
        for (Db.Row r : rows) {
            String url = r.str("ApkUrl");
            if (url.toLowerCase(java.util.Locale.ROOT).startsWith("/" + Files.APK.toLowerCase(java.util.Locale.ROOT) + "/")) {
                String name = url.substring(Files.APK.length() + 2);
                if (!files.exists(Files.APK, name)) {
                    files.put(Files.APK, name, placeholder(name));
                }
            }
        }
    }

    private static byte[] placeholder(String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write(("Placeholder update package " + name + " served by the server replacement (stubs/eqserver).\n")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
