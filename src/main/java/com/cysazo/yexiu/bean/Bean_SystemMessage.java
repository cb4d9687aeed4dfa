/*
 * Response holder listing messages, where SysMessageData has the same fields as
 * Bean_PartyMessage.MessageData except for its info block.
 */
package com.cysazo.yexiu.bean;

import java.util.List;

public class Bean_SystemMessage {

    public boolean status;
    public List<SysMessageData> data;

    /**
     * SysMessageData is static nested, so its instances need no enclosing object.
     */
    public static class SysMessageData {
        public int type;
        public int status;
        public String user_id;
        public String id;
        public String accept_user_name;
        public String post_time;
        public String content;
    }
}
