package com.framework.lib.net;

import java.io.Serializable;

/**
 * 实体的基类：缓存和 Intent 传递的实体都可序列化
 */
public abstract class AbstractBaseObj implements Serializable {
}
