// Stand-in for Multi-Thread Download's CallBack under its obfuscated name a: the same callback.
package com.aspsine.multithreaddownload;

public interface a extends CallBack {
}
