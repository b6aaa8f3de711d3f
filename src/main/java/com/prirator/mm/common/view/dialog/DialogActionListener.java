package com.prirator.mm.common.view.dialog;

/**
 * <p>
 * {@link SimpleConfirmDialog} 操作监听接口
 * </p>
 *
 */
public interface DialogActionListener {

    /**
     * 确定操作
     */
    void onConfirm();

    /**
     * 取消操作
     */
    void onCancel();
}
