/*
 * Holds a list of search words; wordsAry starts as an empty list, but setWordsAry can replace it
 * with null.
 */
package com.prirator.mm.entity.receiver;

import java.util.ArrayList;

public class MostSearchWordsReceiver {

    private ArrayList<String> wordsAry = new ArrayList<String>();

    public ArrayList<String> getWordsAry() {
        return wordsAry;
    }

    public void setWordsAry(ArrayList<String> wordsAry) {
        this.wordsAry = wordsAry;
    }

}
