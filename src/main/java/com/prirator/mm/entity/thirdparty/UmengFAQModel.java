/*
 * Holds a list of frequently asked questions, each a question and answer pair; the list is null
 * until setFaq is called. Only the nested FAQ class is Serializable, so single entries, not this
 * wrapper, can be serialized.
 */
package com.prirator.mm.entity.thirdparty;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 反馈常见问题(友盟在线参数jknj_feedback)
 */
public class UmengFAQModel {

    private ArrayList<FAQ> faq;

    public ArrayList<FAQ> getFaq() {
        return faq;
    }

    public void setFaq(ArrayList<FAQ> faq) {
        this.faq = faq;
    }

    /**
     * 常见问题
     */
    public static class FAQ implements Serializable {

        /**
         * A fixed version id; changing it makes FAQ entries serialized earlier unreadable.
         */
        private static final long serialVersionUID = -1851260978213524970L;

        private String question;// 问题
        private String answer;// 回答

        public String getQuestion() {
            return question;
        }

        public void setQuestion(String question) {
            this.question = question;
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }
    }
}
