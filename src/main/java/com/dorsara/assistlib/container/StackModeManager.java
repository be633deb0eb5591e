package com.dorsara.assistlib.container;

/**
 * 定义一些 Fragment 栈的属性
 */
public class StackModeManager {
    /**
     * Annotation with no members or retention declared; it only marks values as stack modes.
     */
    public @interface StackMode {
    }
}
