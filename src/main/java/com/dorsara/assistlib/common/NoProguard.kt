package com.dorsara.assistlib.common

/**
 * 对于继承此接口的类及成员，均不会被 Proguard 处理
 */
interface NoProguard
