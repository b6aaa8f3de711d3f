/*
 * Keeps strings in a process-wide in-memory LRU cache capped at 2 MiB, keyed by a class plus an
 * integer slot. getInstance creates the single instance on first use, and its constructor calls
 * initCache. put and get each build a CacheKey from the same pair of values, so get with an equal
 * class and index reaches what put stored. initCache can also be called again later to drop the
 * current cache and start a new empty one.
 */
package com.prirator.mm.common.util;

import com.lidroid.xutils.cache.LruMemoryCache;

/**
 * APP内存数据缓存类
 * @ClassName: DataCache 
 */
public class DataCache
{
    private static DataCache instance;
    private LruMemoryCache<CacheKey, String> cache;

    private DataCache()
    {
        this.initCache();
    }

    /**
     * Synchronized so that two threads calling this for the first time at once still create only
     * one instance.
     */
    public synchronized static DataCache getInstance()
    {
        if (instance == null)
        {
            instance = new DataCache();
        }

        return instance;
    }


    /**
     * 初始化容器
     */
    public void initCache()
    {
        // An existing cache is emptied through clear before it is replaced. Any Throwable from
        // clear is swallowed, so re-initialising always goes on to build the new cache.
        if (cache != null)
        {
            try
            {
                clear();
            }
            catch(Throwable  e)
            {

            }

        }

        // The capacity is 2 * 1024 * 1024 = 2,097,152 units. sizeOf charges each entry the byte
        // length of its string in the default charset, so the cap applies to total encoded text
        // and keys cost nothing. For example, a 10-character ASCII string costs 10.
        cache = new LruMemoryCache<CacheKey, String>(2 *1024* 1024 ) { // 分配2M内存空间用来缓存数据
            @Override
            protected int sizeOf(CacheKey key, String data) {
                return data.getBytes().length;
            }
        };
    }

    /**
     * 把数据放入容器
     * @param cacheType 放入的数据类型
     * @param cacheIndex 放入的数据索引即位置 便于通过type取出， 上一个的替换掉下一个
     * @param data 放入的数据
     */
    public void put(Class cacheType,int cacheIndex ,String data)
    {
        // A null class or an uninitialised cache makes put do nothing.
        if(cacheType == null || cache == null)
        {
            return;
        }
        // 通过cacheClass.hashCode() 和 index来生成一个唯一的键
        CacheKey key = new CacheKey(cacheType, cacheIndex);
        cache.put(key, data);
    }

    /**
     * 从容器中通过cacheClass.hashCode() 和 index来 取一个数据
     * @param cacheClass 取现的数据类型
     * @param index 取现的数据索引即位置 便于通过type取出
     * @return
     */
    public String  get(Class cacheClass,int index )
    {
        String result = null;
        if (cache != null)
        {

            // The key is built exactly as in put, so the lookup relies on CacheKey.equals and
            // hashCode treating the two keys as the same.
            CacheKey key = new CacheKey(cacheClass, index);
            result = cache.a(key);
        }

        return result;

    }

    /**
     * 清空容器缓存数据
     */
    public void clear()
    {
        if(cache != null)
        {
            cache.a();
        }
    }

    /**
     *
     *  类描述：用来生成缓存数据的键
     *类型CacheKey
     *
     */
    public class CacheKey
    {
        Class type;
        /**
         * The slot index is compared together with the class, so one class can hold several values
         * at different indexes.
         */
        private int cacheIndex; // 缓存数据位置， 便于同一type 会替换下一个 从0开始

        public CacheKey(Class type, int cacheIndex)
        {
            this.type = type;
            this.cacheIndex = cacheIndex;
        }


        @Override
        public boolean equals(Object object)
        {
            boolean result = false;

            super.equals(object);

            if (object != null)
            {
                if (this == object)
                {
                    result = true;
                }
                else if (object instanceof CacheKey)
                {
                    // Two keys are equal when their classes have the same hashCode and their
                    // indexes match. An identical reference short-circuits to true, and null or a
                    // non-CacheKey gives false.
                    CacheKey key = (CacheKey)object;

                    // 两个值都相等的话才认为对象相等
                    if (key.type.hashCode() == this.type.hashCode() && key.cacheIndex == this.cacheIndex)
                    {
                        result = true;
                    }
                }
            }

            return result;
        }

        /**
         * Adds the index to the class hash, with int overflow wrapping. Equal keys share both
         * parts, so they hash alike. Unequal keys can collide: index 1 with hash 100 and index 0
         * with hash 101 both give 101, and equals then tells them apart.
         */
        @Override
        public int hashCode()
        {
            // 把两个值相加生成哈希值
            return this.cacheIndex + this.type.hashCode();
        }
    }
}
