package com.ralvilin.pojo;

import java.util.Map;

import org.a.a.c.d_2;
import org.a.a.c_2;
import org.a.a.d.a_2;

/**
 * Holds one DAO per entity type, all built over the database handle passed to the superclass.
 */
public class DaoSession extends c_2 {

    private final a_2 productDaoConfig;
    private final a_2 variantDaoConfig;
    private final a_2 categoryDaoConfig;
    private final a_2 brandDaoConfig;
    private final a_2 offerDaoConfig;
    private final a_2 offerVariantMapDaoConfig;
    private final a_2 cartItemDaoConfig;
    private final a_2 addressDaoConfig;
    private final ProductDao productDao;
    private final VariantDao variantDao;
    private final CategoryDao categoryDao;
    private final BrandDao brandDao;
    private final OfferDao offerDao;
    private final OfferVariantMapDao offerVariantMapDao;
    private final CartItemDao cartItemDao;
    private final AddressDao addressDao;

    public DaoSession(org.a.a.b.a_2 db, d_2 type,
            Map<Class<? extends org.a.a.a_2<?, ?>>, a_2> daoConfigMap) {
        super(db);

        // Each of the eight DAO classes needs an entry in daoConfigMap; a missing entry makes get
        // return null, and the call on it throws NullPointerException.
        productDaoConfig = daoConfigMap.get(ProductDao.class).a();
        productDaoConfig.a(type);

        variantDaoConfig = daoConfigMap.get(VariantDao.class).a();
        variantDaoConfig.a(type);

        categoryDaoConfig = daoConfigMap.get(CategoryDao.class).a();
        categoryDaoConfig.a(type);

        brandDaoConfig = daoConfigMap.get(BrandDao.class).a();
        brandDaoConfig.a(type);

        offerDaoConfig = daoConfigMap.get(OfferDao.class).a();
        offerDaoConfig.a(type);

        offerVariantMapDaoConfig = daoConfigMap.get(OfferVariantMapDao.class).a();
        offerVariantMapDaoConfig.a(type);

        cartItemDaoConfig = daoConfigMap.get(CartItemDao.class).a();
        cartItemDaoConfig.a(type);

        addressDaoConfig = daoConfigMap.get(AddressDao.class).a();
        addressDaoConfig.a(type);

        // All configs are prepared before any DAO is built. Each DAO receives this session so its
        // entities can resolve relations through it.
        productDao = new ProductDao(productDaoConfig, this);
        variantDao = new VariantDao(variantDaoConfig, this);
        categoryDao = new CategoryDao(categoryDaoConfig, this);
        brandDao = new BrandDao(brandDaoConfig, this);
        offerDao = new OfferDao(offerDaoConfig, this);
        offerVariantMapDao = new OfferVariantMapDao(offerVariantMapDaoConfig, this);
        cartItemDao = new CartItemDao(cartItemDaoConfig, this);
        addressDao = new AddressDao(addressDaoConfig, this);

        // Adding an entity means adding a config field, a DAO field, a registration here and a
        // line in clear.
        registerDao(Product.class, productDao);
        registerDao(Variant.class, variantDao);
        registerDao(Category.class, categoryDao);
        registerDao(Brand.class, brandDao);
        registerDao(Offer.class, offerDao);
        registerDao(OfferVariantMap.class, offerVariantMapDao);
        registerDao(CartItem.class, cartItemDao);
        registerDao(Address.class, addressDao);
    }
    
    /**
     * Makes the same call on all eight configs; a config left out here is not covered by clear.
     */
    public void clear() {
        productDaoConfig.c();
        variantDaoConfig.c();
        categoryDaoConfig.c();
        brandDaoConfig.c();
        offerDaoConfig.c();
        offerVariantMapDaoConfig.c();
        cartItemDaoConfig.c();
        addressDaoConfig.c();
    }

    public AddressDao getAddressDao() {
        return addressDao;
    }

    public BrandDao getBrandDao() {
        return brandDao;
    }

    public CartItemDao getCartItemDao() {
        return cartItemDao;
    }

    public CategoryDao getCategoryDao() {
        return categoryDao;
    }

    public OfferDao getOfferDao() {
        return offerDao;
    }

    public OfferVariantMapDao getOfferVariantMapDao() {
        return offerVariantMapDao;
    }

    public ProductDao getProductDao() {
        return productDao;
    }

    public VariantDao getVariantDao() {
        return variantDao;
    }

}
