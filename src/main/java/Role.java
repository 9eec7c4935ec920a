/**
 * Loads a role table from a tab-separated text resource into parallel static arrays, one row per
 * role, and builds sprites from a role number by finding its row. readMySpriteData must run before
 * getSpriteById, because lookups read those arrays. If no table is loaded or the id is not
 * positive, getRoleNumberIndex returns -1 and getSpriteById returns null. Bodies ending in ".av"
 * become animated sprites whose pictures folder sits beside the file; other bodies become pooled
 * images. Names without a slash are looked up under "/role/".
 */
public class Role {
    /**
     * Row i of each of these arrays describes the same role.
     */
    public static short[] roleNumbers;
    public static String[] roleNames;
    public static String[] roleBodys;
    public static String[] roleFaces;
    public static byte[] roleAnchor;

    public static MySprite getSpriteById(int id) {
        try {
            String body;
            MySprite _team = null;
            // A negative index leaves _team null, so an unknown role number returns null.
            short roleNumIndex = getRoleNumberIndex(id);
            if (roleNumIndex >= 0) {
                body = roleBodys[roleNumIndex];
                if (body.toLowerCase().endsWith(".av")) {
                    Animate av = new Animate();
                    if (body == null || body.indexOf("/") >= 0) {
                        // Example: body "/a/b/x.av" gives path "/a/b/", so pictures are read from
                        // "/a/b/pics".
                        String path = body.substring(0, body.lastIndexOf('/') + 1);
                        av.readFile(body, String.valueOf(path) + "pics");
                    } else {
                        av.readFile("/role/" + body, "/role/pics");
                    }
                    _team = new MySprite(av);
                } else {
                    if (body != null && body.indexOf("/") < 0) {
                        body = "/role/" + body;
                    }
                    _team = new MySprite(Pool.getImageFromPool(body));
                }
                // Direction, id, name, face and layer are all set before the sprite is passed to
                // Team.loadSpriteData.
                _team.changeDirect(0);
                _team.id = (short) id;
                _team.name = roleNames[roleNumIndex];
                _team.face = roleFaces[roleNumIndex];
                _team.layerType = 1;
                Team.loadSpriteData(_team);
            }
            return _team;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Linear search that returns the first row whose number equals roleNo, or -1; a roleNo of 0 or
     * less never matches.
     */
    public static short getRoleNumberIndex(int roleNo) {
        short roleNumIndex = -1;
        int i = 0;
        while (roleNo > 0 && roleNumbers != null && i < roleNumbers.length) {
            if (roleNumbers[i] == roleNo) {
                roleNumIndex = (short) i;
                break;
            }
            i++;
        }
        return roleNumIndex;
    }

    public static void readMySpriteData() {
        // Each line between "role:" and "roleEnd" is split on tabs into the columns number, name,
        // body, face and anchor.
        String[][] roleStrs = Tools.getStrLineArrEx2(Tools.readUTFFile("/bin/role.txt"), "role:", "roleEnd", null, "\t");
        if (roleStrs != null) {
            roleNumbers = new short[roleStrs.length];
            roleNames = new String[roleStrs.length];
            roleBodys = new String[roleStrs.length];
            roleFaces = new String[roleStrs.length];
            roleAnchor = new byte[roleStrs.length];
            for (int i = 0; i < roleStrs.length; i++) {
                // A null row keeps number 0, which lookups never match; a short row leaves its
                // missing columns null or 0.
                if (roleStrs[i] != null) {
                    roleNumbers[i] = Tools.str2short(roleStrs[i][0]);
                    if (roleStrs[i].length > 1) {
                        roleNames[i] = roleStrs[i][1];
                    }
                    if (roleStrs[i].length > 2) {
                        roleBodys[i] = roleStrs[i][2];
                    }
                    if (roleStrs[i].length > 3) {
                        roleFaces[i] = roleStrs[i][3];
                    }
                    if (roleStrs[i].length > 4) {
                        roleAnchor[i] = Tools.str2byte(roleStrs[i][4]);
                    }
                }
            }
        }
        // Emotion and tip tables are loaded into GameData even when the role file yields no rows.
        GameData.emotions = Tools.getStrLineArrEx2(Tools.readUTFFile("/bin/emotion.txt"), "em:", "emEnd", null);
        GameData.tips = Tools.getStrLineArrEx(Tools.readUTFFile("/bin/tips.txt"), "tip:", "end", "=");
    }
}
