package com.zalrelia.yunma.bean;

/**
 * 练习搜索历史：与热门搜索同样是一个知识点及其地址。
 */
public class UserHistorySearchBean extends UserSearchBean {
}
