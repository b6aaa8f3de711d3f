package com.prirator.mm.entity;

/**
 * 获取验证码返回的实体
 */
public class CheckCodeResult {
}
