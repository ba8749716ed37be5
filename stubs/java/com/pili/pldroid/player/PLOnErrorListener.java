// Stands in for PLDroid's player listener of the same name.
package com.pili.pldroid.player;

public interface PLOnErrorListener {
    boolean onError(int errorCode);
}
