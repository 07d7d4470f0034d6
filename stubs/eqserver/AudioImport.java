/*
 * Stand-in for the app's server (server replacement, stubs/eqserver): the upload handler
 * /AudioImport.ashx for a fault report's voice note (contract 3.2).
 */
package eqserver;

import java.util.List;
import java.util.Map;

/** Multipart: file part "audio", fields "eqbugid", "eqid". Saved under AudioEqBug/, recorded in RepairAudio. */
final class AudioImport {
    private AudioImport() {
    }

    static Answer save(Db.Tx db, Files files, List<Http.Part> parts) throws Exception {
        Http.Part audio = null;
        Map<String, String> fields = new java.util.TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Http.Part p : parts) {
            if (p.fileName != null) {
                if (audio == null || p.name.equalsIgnoreCase("audio") && !audio.name.equalsIgnoreCase("audio")) {
                    audio = p;
                }
            } else if (!fields.containsKey(p.name)) {
                fields.put(p.name, p.text());
            }
        }
        if (audio == null || audio.data.length == 0) {
            return Answer.fail("没有收到音频文件");
        }
        String name = files.save(Files.AUDIO, audio.fileName, audio.data);
        db.insert("RepairAudio", Json.map(
                "EqId", Db.toInt(fields.get("eqid"), 0),
                "eqBugId", Db.toInt(fields.get("eqbugid"), 0),
                "AudioName", name,
                "CreateTime", Db.now()));
        return Answer.ok("上传成功", name);
    }
}
