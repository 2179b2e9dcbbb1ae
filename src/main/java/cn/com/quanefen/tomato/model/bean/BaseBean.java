/*
 * Abstract base for beans that pair the IDB contract with JSON conversion: each subclass must
 * supply parseJSON and toJSON, and every subclass is Serializable.
 */
package cn.com.quanefen.tomato.model.bean;

import cn.com.quanefen.tomato.database.sqlite.IDB;

import java.io.Serializable;

import org.json.JSONObject;

public abstract class BaseBean<T> implements IDB<T>, Serializable {

    private static final long serialVersionUID = 5990672132624172041L;

    public abstract T parseJSON(JSONObject json);

    public abstract JSONObject toJSON();
}
