/*
 * Lazily builds one shared Role that holds a fixed JSON array of five entries. Each entry has an
 * id, a title and a comma-separated roles string, which is empty for id 1.
 */
package com.daltetia.Model;

import org.json.JSONArray;
import org.json.JSONException;

public class Role {

    public static String version = "1.0";
    private static Role instance;
    public JSONArray items = null;

    Role() {
        String str = "[{\"id\":1,\"title\":\"游客\",\"roles\":\"\"},{\"id\":2,\"title\":\"参会者\",\"roles\":\"hand\"},{\"id\":3,\"title\":\"主持人助理\",\"roles\":\"video,whiteboard,sharescreen,file,calltheroll,practise,research,gaopaiyi,hand,profile\"},{\"id\":4,\"title\":\"主持人\",\"roles\":\"video,whiteboard,sharescreen,file,calltheroll,practise,research,gaopaiyi,hand,profile,sendcmd\"} ,{\"id\":5,\"title\":\"管理员\",\"roles\":\"video,whiteboard,sharescreen,file,calltheroll,practise,research,gaopaiyi,hand,profile,sendcmd\"}]";
        try {
            // If parsing throws, items stays null and getRoles returns null.
            this.items = new JSONArray(str);
        } catch (JSONException e) {
        }
    }

    /**
     * Create the instance from one thread only, since this check is not synchronized.
     */
    public static Role getInstance() {
        if (instance == null) {   //懒汉式
            instance = new Role();
        }
        return instance;
    }

    public JSONArray getRoles() {
        return this.items;
    }

}
