/*
 * Serializable type with a fixed serialVersionUID and no fields.
 */
package com.prirator.mm.entity;

import java.io.Serializable;

/**
 * 医院收费信息，随支付信息传递
 */
public class HosCharge implements Serializable {

    private static final long serialVersionUID = -6311386423019858442L;

}
