/*
 * Holds one flag from a phone check telling whether an account exists; it defaults to false.
 */
package com.prirator.mm.entity;

/**
 * 手机号验证返回的实体
 */
public class UserVerify {

    private boolean isAccountExist; // 账户是否已存在

    public boolean getIsAccountExist() {
        return isAccountExist;
    }

    public void setIsAccountExist(boolean isAccountExist) {
        this.isAccountExist = isAccountExist;
    }
}
