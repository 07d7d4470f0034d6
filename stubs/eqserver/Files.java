/*
 * Stand-in for the app's server (server replacement, stubs/eqserver): the folder of the files
 * the server stores and serves (pictures, audio, the update package).
 */
package eqserver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Locale;

/**
 * Files kept under one root folder, served under the same paths: EQImages/ (equipment pictures
 * directly in it, fault pictures EQImages/EQrepairImg/, inspection pictures
 * EQImages/InspectImg/), Content/HpImages/ (spare-part pictures, thumbnails in HpThumbImages/),
 * AudioEqBug/ (fault voice notes), Apk/ (update packages).
 */
public final class Files {
    /** Folders served by GET, as spelt on disk. */
    public static final String[] SERVED = {"EQImages", "Content/HpImages", "AudioEqBug", "Apk"};

    public static final String REPAIR_PICS = "EQImages/EQrepairImg";
    public static final String INSPECT_PICS = "EQImages/InspectImg";
    public static final String PART_PICS = "Content/HpImages";
    public static final String PART_THUMBS = "Content/HpImages/HpThumbImages";
    public static final String AUDIO = "AudioEqBug";
    public static final String APK = "Apk";

    private final File root;

    public Files(File root) {
        this.root = root.getAbsoluteFile();
        for (String s : SERVED) {
            new File(this.root, s).mkdirs();
        }
    }

    public File root() {
        return root;
    }

    /** The folder (created if needed) at a path relative to the root. */
    public File dir(String relative) {
        File d = new File(root, relative);
        d.mkdirs();
        return d;
    }

    /**
     * Saves data in folder under a name made from wanted (its last path segment, characters
     * other than letters, digits, '.', '-', '_' replaced by '_'; a number put in front when the
     * name is taken) and returns the stored name.
     */
    public synchronized String save(String folder, String wanted, byte[] data) throws IOException {
        File d = dir(folder);
        String name = safeName(wanted);
        File f = new File(d, name);
        for (int i = 1; f.exists(); i++) {
            f = new File(d, i + "_" + name);
        }
        java.nio.file.Files.write(f.toPath(), data);
        return f.getName();
    }

    /** Writes data to folder/name, replacing a file of that name. */
    public synchronized void put(String folder, String name, byte[] data) throws IOException {
        java.nio.file.Files.write(new File(dir(folder), safeName(name)).toPath(), data);
    }

    /** Deletes folder/name; false when there was none. */
    public synchronized boolean delete(String folder, String name) {
        File f = new File(new File(root, folder), safeName(name));
        return f.isFile() && f.delete();
    }

    /** True when folder/name exists. */
    public boolean exists(String folder, String name) {
        return new File(new File(root, folder), safeName(name)).isFile();
    }

    /** The file of folder/name, or null. */
    public File file(String folder, String name) {
        File f = new File(new File(root, folder), safeName(name));
        return f.isFile() ? f : null;
    }

    /** The last path segment of name made safe for a file and a URL; a fresh name when empty. */
    public static String safeName(String wanted) {
        String n = wanted == null ? "" : wanted.replace('\\', '/');
        n = n.substring(n.lastIndexOf('/') + 1);
        StringBuilder sb = new StringBuilder();
        for (char c : n.toCharArray()) {
            sb.append(Character.isLetterOrDigit(c) && c < 0x80 || c == '.' || c == '-' || c == '_' ? c : '_');
        }
        String s = sb.toString();
        if (s.replace(".", "").replace("_", "").isEmpty()) {
            s = "file" + System.currentTimeMillis() + s;
        }
        return s;
    }

    /**
     * The stored file a GET path names ("/EQImages/EqPic/a.jpg"), or null: only files under the
     * served folders (their names matched in any case), never outside the root.
     */
    public File served(String urlPath) {
        if (urlPath == null) {
            return null;
        }
        String p = urlPath.replace('\\', '/');
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        for (String s : SERVED) {
            if (p.toLowerCase(Locale.ROOT).startsWith(s.toLowerCase(Locale.ROOT) + "/")) {
                String rest = p.substring(s.length() + 1);
                Path base = new File(root, s).toPath().normalize();
                Path f = base.resolve(rest).normalize();
                if (!f.startsWith(base) || rest.isEmpty()) {
                    return null;
                }
                File file = f.toFile();
                return file.isFile() ? file : null;
            }
        }
        return null;
    }

    /** The Content-Type of a file name. */
    public static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (n.endsWith(".png")) {
            return "image/png";
        }
        if (n.endsWith(".gif")) {
            return "image/gif";
        }
        if (n.endsWith(".bmp")) {
            return "image/bmp";
        }
        if (n.endsWith(".amr")) {
            return "audio/amr";
        }
        if (n.endsWith(".mp3")) {
            return "audio/mpeg";
        }
        if (n.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        return "application/octet-stream";
    }
}
