package com.prirator.mm.entity;

/**
 * 不需要返回数据的请求所用的空实体
 */
public class NullResult {
}
