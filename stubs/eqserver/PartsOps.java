/*
 * Stand-in for the app's server (server replacement, stubs/eqserver): spare parts (HP), their
 * pictures and their use on equipment (contract 2.4).
 */
package eqserver;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.imageio.ImageIO;

/** GtMaxId_PJ, GtPJ_top, GtEqPJ_top, GtMaxId_EqPJ, getEqPJ, getPartsPic, AddPartsPic, delPartsPic. */
final class PartsOps {
    private PartsOps() {
    }

    /** Parts of one equipment: HP columns plus EqID and sysl of the link. */
    static final String EQ_PARTS = "SELECT h.*, p.EqID, p.sysl FROM EqParts p JOIN HP h ON h.id = p.pjid";

    static void register(Registry r) {
        r.op("GtMaxId_PJ", Answer.Form.I, c -> maxId(c.db.scalar(Sql.of("SELECT MAX(id) FROM HP WHERE 1=1")
                .fragment(c.str("wherestr")))));
        r.op("GtPJ_top", Answer.Form.R, c -> Answer.rows(c.db.query(Sql.of("SELECT * FROM (SELECT * FROM HP WHERE 1=1")
                .fragment(c.str("wherestr")).add(") t WHERE t.id > ? ORDER BY t.id", c.integer("id", 0))
                .page(0, c.integer("top", 10)))));
        r.op("GtEqPJ_top", Answer.Form.R, c -> Answer.rows(c.db.query(Sql.of("SELECT * FROM (SELECT * FROM (" + EQ_PARTS
                + " WHERE p.EqID = ?) t0 WHERE 1=1", c.integer("eqid", 0)).fragment(c.str("wherestr"))
                .add(") t WHERE t.id > ? ORDER BY t.id", c.integer("id", 0)).page(0, c.integer("top", 10)))));
        r.op("GtMaxId_EqPJ", Answer.Form.I, c -> maxId(c.db.scalar(Sql.of("SELECT MAX(t.id) FROM (" + EQ_PARTS
                + " WHERE p.EqID = ?) t WHERE 1=1", c.integer("id", 0)).fragment(c.str("wherestr")))));
        r.op("getEqPJ", Answer.Form.J, PartsOps::getEqPJ);
        r.op("getPartsPic", Answer.Form.J, PartsOps::getPartsPic);
        r.op("AddPartsPic", Answer.Form.J, PartsOps::addPartsPic);
        r.op("delPartsPic", Answer.Form.J, PartsOps::delPartsPic);
    }

    private static Answer maxId(Object max) {
        return Answer.integer(max == null ? -1 : Db.toInt(max, -1));
    }

    /** wherestr (" and (HPMC like ...)"), eqid: the parts linked to the equipment [{id, HPMC, HPBM, GGXH, CurrKc, JLDW}]. */
    static Answer getEqPJ(Call c) throws Exception {
        List<Db.Row> rows = c.db.query(Sql.of("SELECT * FROM (" + EQ_PARTS + " WHERE p.EqID = ?) t WHERE 1=1",
                c.integer("eqid", 0)).fragment(c.str("wherestr")).add(" ORDER BY t.id"));
        if (rows.isEmpty()) {
            return Answer.fail("没有相关备件");
        }
        return Answer.ok("", Json.rows(Db.pick(rows, "id", "HPMC", "HPBM", "GGXH", "CurrKc", "JLDW")));
    }

    /** hpid: {"right": may delete, "count", "data": "[{ImageURL}]"}. */
    static Answer getPartsPic(Call c) throws Exception {
        List<Db.Row> rows = c.db.query("SELECT ImageURL FROM HpImage WHERE hpid = ? ORDER BY id", c.integer("hpid", 0));
        return Answer.ok("", Json.map("right", String.valueOf(c.user.partsPicRight), "count", rows.size(),
                "data", Json.rows(rows)));
    }

    /** base64string, name, id (hpid): picture and thumbnail stored; Data = the stored file name. */
    static Answer addPartsPic(Call c) throws Exception {
        byte[] data = EqOps.base64(c.str("base64string"));
        int hpid = c.integer("id", 0);
        if (data == null || data.length == 0) {
            return Answer.fail("图片数据有误");
        }
        if (c.db.one("SELECT id FROM HP WHERE id = ?", hpid) == null) {
            return Answer.fail("备件不存在");
        }
        String name = c.files.save(Files.PART_PICS, c.str("name"), data);
        c.files.put(Files.PART_THUMBS, name, thumbnail(data, name.toLowerCase(java.util.Locale.ROOT).endsWith(".png") ? "png" : "jpg"));
        c.db.insert("HpImage", Json.map("hpid", hpid, "ImageURL", name, "CreateTime", Db.now()));
        return Answer.ok("上传成功", name);
    }

    /** hpid, name: the picture's record and files deleted (needs the right to delete). */
    static Answer delPartsPic(Call c) throws Exception {
        if (!c.user.partsPicRight) {
            return Answer.fail("没有删除图片的权限");
        }
        String name = c.str("name");
        int n = c.db.update("DELETE FROM HpImage WHERE hpid = ? AND ImageURL = ?", c.integer("hpid", 0), name);
        if (n == 0) {
            return Answer.fail("图片不存在");
        }
        c.files.delete(Files.PART_PICS, name);
        c.files.delete(Files.PART_THUMBS, name);
        return Answer.ok("删除成功", "");
    }

    /** A picture (format "jpg" or "png") at most 200 pixels wide or high; the data itself when it is no picture Java reads. */
    static byte[] thumbnail(byte[] data, String format) {
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
            if (img == null) {
                return data;
            }
            double scale = Math.min(1.0, 200.0 / Math.max(img.getWidth(), img.getHeight()));
            int w = Math.max(1, (int) Math.round(img.getWidth() * scale));
            int h = Math.max(1, (int) Math.round(img.getHeight() * scale));
            BufferedImage t = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = t.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(img, 0, 0, w, h, null);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            return ImageIO.write(t, format, out) ? out.toByteArray() : data;
        } catch (Exception | LinkageError e) {
            return data;
        }
    }
}
