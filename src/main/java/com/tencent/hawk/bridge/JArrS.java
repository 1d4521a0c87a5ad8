package com.tencent.hawk.bridge;

import java.util.ArrayList;

// A list of strings that the game fills with add(String); ExtMsg posts it as a String[].
public class JArrS extends ArrayList<String> {
}
