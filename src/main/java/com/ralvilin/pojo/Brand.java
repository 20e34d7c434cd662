/*
 * Holds a brand's id, name, url, slug, product count and md5Hash. The JSON constructor fills only
 * id, name, url and slug. productCount and md5Hash come only from the full constructor, which
 * BrandDao uses when reading a row, or from setters.
 */
package com.ralvilin.pojo;

import org.json.JSONObject;

/**
 * This is the model class which contains brand properties
 */
public class Brand
{
    private String name;
    private String url;
    private long productCount;
    private long id;
    private String md5Hash;
    private String slug;

    public Brand()
    {

    }

    public Brand(JSONObject jsonObject)
    {
        // Each key is read in its own try block, and any failure is swallowed. For example,
        // {"id":5} gives a Brand with id 5 and a null name, url and slug.
        try
        {
            id = jsonObject.getLong("id");
        }
        catch (Exception e)
        {

        }
        try
        {
            // name and url go into NOT NULL columns in BrandDao, so a Brand parsed without them
            // cannot be stored.
            name = jsonObject.getString("name");
        }
        catch (Exception e)
        {

        }

        try
        {
            url = jsonObject.getString("url");
        }
        catch (Exception e)
        {

        }

        try
        {
            slug = jsonObject.getString("slug");
        }
        catch (Exception e)
        {

        }
    }

    public Brand(long id)
    {
        this.id = id;

    }

    public Brand(long id, String name, String url, long productCount, String md5Hash, String slug)
    {
        this.id = id;
        this.name = name;
        this.url = url;
        this.productCount = productCount;
        this.md5Hash = md5Hash;
        this.slug = slug;
    }

    public long getId()
    {
        return this.id;
    }

    public String getMd5Hash()
    {
        return this.md5Hash;
    }

    public String getName()
    {
        return name;
    }

    public long getProductCount()
    {
        return this.productCount;
    }

    public String getSlug()
    {
        return this.slug;
    }

    public String getUrl()
    {
        return url;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public void setMd5Hash(String md5Hash)
    {
        this.md5Hash = md5Hash;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setProductCount(long productCount)
    {
        this.productCount = productCount;
    }

    public void setSlug(String slug)
    {
        this.slug = slug;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }
}
