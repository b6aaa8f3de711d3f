/*
 * One line of a prescription's itemized charges: name, category, specification, unit price,
 * quantity and amount, all strings that default to "". Nothing here checks that price times
 * quantity equals the amount; each value is stored as given.
 */
package com.prirator.mm.entity.paybean;

/**
 * 处方明细
 */
public class PayItemDetail {

    private String itemName = "";// 项目名称
    private String itemClass = "";// 项目类别
    private String itemSpec = "";// 规格
    /**
     * Price, quantity and charge are all text, so arithmetic needs parsing and must handle the
     * empty default.
     */
    private String itemPrice = "";// 单价
    private String itemAmount = "";// 数量
    private String itemCharges = "";// 金额

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemClass() {
        return itemClass;
    }

    public void setItemClass(String itemClass) {
        this.itemClass = itemClass;
    }

    public String getItemSpec() {
        return itemSpec;
    }

    public void setItemSpec(String itemSpec) {
        this.itemSpec = itemSpec;
    }

    public String getItemPrice() {
        return itemPrice;
    }

    public void setItemPrice(String itemPrice) {
        this.itemPrice = itemPrice;
    }

    public String getItemAmount() {
        return itemAmount;
    }

    public void setItemAmount(String itemAmount) {
        this.itemAmount = itemAmount;
    }

    public String getItemCharges() {
        return itemCharges;
    }

    public void setItemCharges(String itemCharges) {
        this.itemCharges = itemCharges;
    }
}
