// Stand-in for the Getui (个推) push SDK class com.igexin.sdk.Tag (plain stand-in push client in
// stubs/com/igexin).
package com.igexin.sdk;

public class Tag {
    private String name;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
