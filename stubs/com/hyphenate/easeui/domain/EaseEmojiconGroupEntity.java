// Stand-in for EaseUI (com.hyphenate.easeui), the Hyphenate chat UI kit, which can't be had.
// A group of emoticons for the input menu; the app names it only as a list's element type.
package com.hyphenate.easeui.domain;

public class EaseEmojiconGroupEntity {
}
