// Stand-in for the Box library (it isn't served here): the download listener of
// com.box.androidlib.k, which serves the folder that the system property box.root names.
package com.box.androidlib.c;

import java.io.IOException;

public interface a {
	void a(long bytesSoFar);

	void a(IOException e);

	void a(String status);
}
