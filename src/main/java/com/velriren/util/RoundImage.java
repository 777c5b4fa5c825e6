package com.velriren.util;

/** Type of the screens' unused roundImageProfileBackground fields; round pictures come from CircleTransform. */
public class RoundImage {
}
