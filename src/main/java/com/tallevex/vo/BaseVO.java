package com.tallevex.vo;

import java.io.Serializable;

/**
 * VO基础类
 * 
 */
public class BaseVO implements Serializable{

	
}
