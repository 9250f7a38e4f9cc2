package com.brirovio.accept.internal
