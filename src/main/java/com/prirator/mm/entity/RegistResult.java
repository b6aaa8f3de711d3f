package com.prirator.mm.entity;

/**
 * 注册账户返回的实体
 */
public class RegistResult {
}
