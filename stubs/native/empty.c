/* Stand-in for the native libraries of Baidu's speech engine (libbd_etts.so, libbds.so): the
 * engine stand-in in Java does all its work, so the libraries only have to load. */
int baidu_tts_stand_in;
