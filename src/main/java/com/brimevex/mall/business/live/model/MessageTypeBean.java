package com.brimevex.mall.business.live.model;

/**
 * Values of message type used by the live room message stream.
 */
public interface MessageTypeBean {

  /** 开播 */
  String start = "start";

  /** 下播 */
  String stop = "stop";

  /** 进入直播间 */
  String enter = "enter";

  /** 观看点赞 */
  String like = "like";

  /** 观看分享 */
  String share = "share";

  /** 观看人数 */
  String viewers = "viewers";

  /** 观看聊天 */
  String chat = "chat";

  /** 观看弹幕 */
  String danmu = "danmu";

  /** 开始讲解商品 */
  String introduce = "introduce";

  /** 停止讲解商品 */
  String stop_introduce = "stop_introduce";

  /** 购买商品 */
  String buying = "buying";

  /** 资源更新 */
  String resource = "resource";

  /**
   * popup
   */
  String popup = "popup";
}
