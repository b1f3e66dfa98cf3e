// Stand-in for the AT Internet tracker SDK (com.atinternet.tracker, not served): a screen view
// with its level 2 and labels.
package com.atinternet.tracker;

public class Screen {
    private int level2;
    private String name;
    private String chapter1;
    private String chapter2;

    public void setLevel2(int level2) {
        this.level2 = level2;
    }

    public int getLevel2() {
        return level2;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getChapter1() {
        return chapter1;
    }

    public void setChapter1(String chapter1) {
        this.chapter1 = chapter1;
    }

    public String getChapter2() {
        return chapter2;
    }

    public void setChapter2(String chapter2) {
        this.chapter2 = chapter2;
    }
}
