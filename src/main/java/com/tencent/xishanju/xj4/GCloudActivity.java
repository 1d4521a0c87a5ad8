package com.tencent.xishanju.xj4;

// MainActivity keeps one in gcloud_instance; nothing of it is called.
public class GCloudActivity {
}
