package com.talvirio.daiyanjie.model;

/**
 * A post in a member's own post list (member_post_list). It has the fields of StarListInfo and
 * no more, so its items can be read as StarListInfo.
 */
public class FansInfo extends StarListInfo {
}
