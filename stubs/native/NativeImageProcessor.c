/* Stand-in for the photo-filter library's native library NativeImageProcessor: MyApplication
 * loads it; the filters themselves are computed in Java in stubs/com/zomato/photofilters. */
int native_image_processor_stand_in;
