/*
 * Serializable holder for a list of UserMsgInfo entries in body, which is null until set; the
 * fixed serialVersionUID keeps serialized forms compatible while the fields stay the same.
 */
package com.prirator.mm.entity.receiver;

import com.prirator.mm.entity.UserMsgInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class UserMsgInfoReceiver implements Serializable {

    private static final long serialVersionUID = -705408997647694456L;
        private ArrayList<UserMsgInfo> body;

        public ArrayList<UserMsgInfo> getBody() {
            return body;
        }

        public void setBody(ArrayList<UserMsgInfo> body) {
            this.body = body;
        }

}
