/*
 * Builds one greenDAO session over a database handle: for each of the eight entity types it takes
 * that DAO's config from the shared map, gives the copy an identity scope of the requested type,
 * constructs the DAO around it and registers the DAO under its entity class. The DAOs and their
 * configs live as long as the session, and clear() empties every identity scope at once. Callers
 * reach the DAOs through the getters. Entities these DAOs attach receive this session, so their
 * relation lookups resolve through the same DAOs.
 */
package com.ralvilin.pojo;

import java.util.Map;

import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session config copies. Each holds the identity scope its DAO caches entities in, which
     * is why clear() works through these fields rather than through the DAOs.
     */
    private final DaoConfig productDaoConfig;
    private final DaoConfig variantDaoConfig;
    private final DaoConfig categoryDaoConfig;
    private final DaoConfig brandDaoConfig;
    private final DaoConfig offerDaoConfig;
    private final DaoConfig offerVariantMapDaoConfig;
    private final DaoConfig cartItemDaoConfig;
    private final DaoConfig addressDaoConfig;
    private final ProductDao productDao;
    private final VariantDao variantDao;
    private final CategoryDao categoryDao;
    private final BrandDao brandDao;
    private final OfferDao offerDao;
    private final OfferVariantMapDao offerVariantMapDao;
    private final CartItemDao cartItemDao;
    private final AddressDao addressDao;

    /**
     * daoConfigMap must contain an entry for each of the eight DAO classes; a missing one makes
     * get return null and the clone call throw NullPointerException.
     */
    public DaoSession(org.greenrobot.greendao.database.Database db, IdentityScopeType type,
            Map<Class<? extends org.greenrobot.greendao.AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloned so that initIdentityScope acts on this session's own copy, leaving the map entry
        // untouched for other sessions built from the same map.
        productDaoConfig = daoConfigMap.get(ProductDao.class).clone();
        productDaoConfig.initIdentityScope(type);

        variantDaoConfig = daoConfigMap.get(VariantDao.class).clone();
        variantDaoConfig.initIdentityScope(type);

        categoryDaoConfig = daoConfigMap.get(CategoryDao.class).clone();
        categoryDaoConfig.initIdentityScope(type);

        brandDaoConfig = daoConfigMap.get(BrandDao.class).clone();
        brandDaoConfig.initIdentityScope(type);

        offerDaoConfig = daoConfigMap.get(OfferDao.class).clone();
        offerDaoConfig.initIdentityScope(type);

        offerVariantMapDaoConfig = daoConfigMap.get(OfferVariantMapDao.class).clone();
        offerVariantMapDaoConfig.initIdentityScope(type);

        cartItemDaoConfig = daoConfigMap.get(CartItemDao.class).clone();
        cartItemDaoConfig.initIdentityScope(type);

        addressDaoConfig = daoConfigMap.get(AddressDao.class).clone();
        addressDaoConfig.initIdentityScope(type);

        // Every config is finished before any DAO is constructed, since each DAO takes its config
        // and this session in its constructor.
        productDao = new ProductDao(productDaoConfig, this);
        variantDao = new VariantDao(variantDaoConfig, this);
        categoryDao = new CategoryDao(categoryDaoConfig, this);
        brandDao = new BrandDao(brandDaoConfig, this);
        offerDao = new OfferDao(offerDaoConfig, this);
        offerVariantMapDao = new OfferVariantMapDao(offerVariantMapDaoConfig, this);
        cartItemDao = new CartItemDao(cartItemDaoConfig, this);
        addressDao = new AddressDao(addressDaoConfig, this);

        // Registration maps each entity class to its DAO, so the inherited session methods can
        // find the right DAO for an entity passed to them.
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
     * After this, loads no longer return previously cached instances; entity objects that callers
     * already hold are not changed.
     */
    public void clear() {
        productDaoConfig.clearIdentityScope();
        variantDaoConfig.clearIdentityScope();
        categoryDaoConfig.clearIdentityScope();
        brandDaoConfig.clearIdentityScope();
        offerDaoConfig.clearIdentityScope();
        offerVariantMapDaoConfig.clearIdentityScope();
        cartItemDaoConfig.clearIdentityScope();
        addressDaoConfig.clearIdentityScope();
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
