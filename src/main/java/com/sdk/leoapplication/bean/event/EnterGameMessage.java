package com.sdk.leoapplication.bean.event;

/**
 * 登录成功，进入游戏
 */
public class EnterGameMessage {
}
